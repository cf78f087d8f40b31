/*
 * Maps the player's Ludo win streak to matchmaking settings for a player count. The settings come
 * from a default table in a bundled JSON resource or from an optional remote table passed in as a
 * JSONObject. Each loader strips "winStreak_" from every key, then expands a single streak or a
 * pipe-separated range into one dictionary entry per integer, each pointing at a shared
 * MatchMakingStreakInfo, while tracking the lowest and highest streak. Lookups take
 * PlayerDataLudoGame.getStreak(), pass it with those bounds to Utility.clamp, and return the
 * MatchMakingInfo stored for the player count. State is static, and after reset, loadDefaults must
 * run again before pickDefaultInfo can succeed.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

public class MatchMakingLogic
    {

        public static DictionaryKeyValue defaultStreakInfos;
        public static int minDefaultStreak = Integer.MAX_VALUE;
        public static int maxDefaultStreak = Integer.MIN_VALUE;
        /**
         * Null until loadRemote runs, and null again after reset. While it is null, pickRemoteInfo
         * answers from the default table.
         */
        public static DictionaryKeyValue remoteStreakInfos;
        public static int minRemoteStreak = Integer.MIN_VALUE;
        public static int maxRemoteStreak = Integer.MAX_VALUE;

        public static MatchMakingInfo pickRemoteInfo(int playerCount)
        {

            final int streak = PlayerDataLudoGame.getStreak();
            if(remoteStreakInfos != null) {
                try {
                    // Any exception from the clamp, the lookups or the casts is caught, and the
                    // default table is used instead.
                    int clampedStreak =  (int)Utility.clamp(minRemoteStreak, maxRemoteStreak, streak);
                    return (MatchMakingInfo) ((MatchMakingStreakInfo)remoteStreakInfos.get(clampedStreak)).infosByPlayerCount.get(playerCount);
                } catch (Exception e) {
                    return pickDefaultInfo(playerCount);
                }
            }
            return  pickDefaultInfo(playerCount);
        }

        public static MatchMakingInfo pickDefaultInfo(int playerCount)
        {

            final int streak = PlayerDataLudoGame.getStreak();
            try {
                // defaultStreakInfos must be loaded: it is null before loadDefaults and after
                // reset.
                int clampedStreak =  (int)Utility.clamp(minDefaultStreak, maxDefaultStreak, streak);
                return (MatchMakingInfo) ((MatchMakingStreakInfo)defaultStreakInfos.get(clampedStreak)).infosByPlayerCount.get(playerCount);
            } catch (Exception e) {
                // Falls back to the entry under key 2. This lookup is not guarded, so a failure
                // here reaches the caller.
                return (MatchMakingInfo) ((MatchMakingStreakInfo)defaultStreakInfos.get(2)).infosByPlayerCount.get(playerCount);
            }
        }

        public static void loadDefaults()
        {
            minDefaultStreak = Integer.MAX_VALUE;
            maxDefaultStreak = Integer.MIN_VALUE;
            defaultStreakInfos = new DictionaryKeyValue<>();
            try {
                // An exception anywhere in reading or parsing is printed and ends the loop. The
                // entries and bounds built so far are kept.
                JSONObject data = new JSONObject(LoadResources.readText("jsonFiles/ludo/matchMaking.json"));
                Iterator<String> streakKeys = data.keys();
                while (streakKeys.hasNext()){
                    String streakKey = streakKeys.next();
                    JSONObject streakObj = data.getJSONObject(streakKey);
                    // replace removes the text wherever it appears, so "winStreak_3|5" becomes
                    // "3|5", and a key without it passes through unchanged. This stripped form is
                    // also what the info stores as its rangeKey.
                    String realStreakKey = streakKey.replace("winStreak_", "");
                    MatchMakingStreakInfo info = new MatchMakingStreakInfo(realStreakKey, streakObj);
                    if(realStreakKey.contains("|")){
                        String[] streaks = realStreakKey.split("\\|");
                        int startStreak = Integer.parseInt(streaks[0]);
                        // Only the first and last parts are used, so "3|5" gives 3 and 5, and
                        // "1|4|8" gives 1 and 8.
                        int endStreak = Integer.parseInt(streaks[streaks.length-1]);
                        if(startStreak < minDefaultStreak) {
                            minDefaultStreak = startStreak;
                        }
                        if(endStreak > maxDefaultStreak) {
                            maxDefaultStreak = endStreak;
                        }
                        // Stores the same info under every streak from start to end inclusive,
                        // e.g. "3|5" stores it under 3, 4 and 5. When end is below start nothing
                        // is stored, yet the bounds were already updated.
                        for(int i = 0; i <= endStreak - startStreak; i++){
                            defaultStreakInfos.put(startStreak + i, info);
                        }
                    } else {
                        if(Integer.parseInt(realStreakKey) < minDefaultStreak) {
                            minDefaultStreak = Integer.parseInt(realStreakKey);
                        }
                        if(Integer.parseInt(realStreakKey) > maxDefaultStreak) {
                            maxDefaultStreak = Integer.parseInt(realStreakKey);
                        }
                        defaultStreakInfos.put(Integer.parseInt(realStreakKey), info);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // With no parsed key, min is Integer.MAX_VALUE and max Integer.MIN_VALUE. Setting max
            // to min leaves both at Integer.MAX_VALUE.
            if(maxDefaultStreak == Integer.MIN_VALUE) {
                maxDefaultStreak = minDefaultStreak;
            }
            Debug.print("match making init");
        }

        public static void loadRemote(JSONObject remote)
        {
            // Rebuilds the remote table and its bounds on each call, with the same key handling as
            // loadDefaults. A key that fails to parse stops the loop, and only the earlier keys
            // are kept.
            minRemoteStreak = Integer.MAX_VALUE;
            maxRemoteStreak = Integer.MIN_VALUE;
            remoteStreakInfos = new DictionaryKeyValue<>();
            try {
                Iterator<String> streakKeys = remote.keys();
                while (streakKeys.hasNext()){
                    String streakKey = streakKeys.next();
                    JSONObject streakObj = remote.getJSONObject(streakKey);
                    String realStreakKey = streakKey.replace("winStreak_", "");
                    MatchMakingStreakInfo info = new MatchMakingStreakInfo(realStreakKey, streakObj);
                    if(realStreakKey.contains("|")){
                        String[] streaks = realStreakKey.split("\\|");
                        int startStreak = Integer.parseInt(streaks[0]);
                        int endStreak = Integer.parseInt(streaks[streaks.length-1]);
                        if(startStreak < minRemoteStreak) {
                            minRemoteStreak = startStreak;
                        }
                        if(endStreak > maxRemoteStreak) {
                            maxRemoteStreak = endStreak;
                        }
                        for(int i = 0; i <= endStreak - startStreak; i++){
                            remoteStreakInfos.put(startStreak + i, info);
                        }
                    } else {
                        if(Integer.parseInt(realStreakKey) < minRemoteStreak) {
                            minRemoteStreak = Integer.parseInt(realStreakKey);
                        }
                        if(Integer.parseInt(realStreakKey) > maxRemoteStreak) {
                            maxRemoteStreak = Integer.parseInt(realStreakKey);
                        }
                        remoteStreakInfos.put(Integer.parseInt(realStreakKey), info);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            if(maxRemoteStreak == Integer.MIN_VALUE) {
                maxRemoteStreak = minRemoteStreak;
            }
            Debug.print("match making init");
        }

        public static void reset()
        {
            // Unlike the field initialisers, the remote bounds go back to MAX and MIN here, as the
            // loaders set them. Both tables become null, so pickRemoteInfo falls to the default
            // table, and pickDefaultInfo throws until loadDefaults runs again.
            minDefaultStreak = Integer.MAX_VALUE;
            maxDefaultStreak = Integer.MIN_VALUE;
            minRemoteStreak = Integer.MAX_VALUE;
            maxRemoteStreak = Integer.MIN_VALUE;
            defaultStreakInfos = null;
            remoteStreakInfos = null;
        }
    }
