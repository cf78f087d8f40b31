/*
 * Maps the current PvP entry amount to matchmaking settings for a player count. There is a default
 * table read from a bundled JSON resource and an optional remote table supplied as a JSONObject.
 * Both loaders expand each key, a single amount or a pipe-separated range, into one dictionary
 * entry per integer amount, each pointing at a shared MatchMakingStreakEntryAmountIInfo, and
 * record the lowest and highest amount seen. Lookups read PvpGameSettings.getEntryAmount(), pass
 * it with those bounds to Utility.clamp, and fetch the info for the player count. All state is
 * static, so loadDefaults must run before pickDefaultInfo, and each loadRemote call replaces the
 * previous remote table.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

public class MatchMakingEntryAmountLogic
    {

        public static DictionaryKeyValue defaultEntryInfos;
        public static int minDefaultAmount = Integer.MAX_VALUE;
        public static int maxDefaultAmount = Integer.MIN_VALUE;
        /**
         * Stays null until loadRemote runs; while it is null, pickRemoteInfo goes straight to the
         * default table.
         */
        public static DictionaryKeyValue remoteEntryInfos;
        public static int minRemoteAmount = Integer.MIN_VALUE;
        public static int maxRemoteAmount = Integer.MAX_VALUE;

     public static MatchMakingEntryAmountInfo pickRemoteInfo(int playerCount)
        {

            final int remoteEntryAmount = PvpGameSettings.getEntryAmount();
            if(remoteEntryInfos != null) {
                try {
                    // Any exception from the clamp, the lookups or the casts is caught and
                    // answered from the default table instead.
                    int clampedEntryAmount = (int)Utility.clamp(minRemoteAmount, maxRemoteAmount, remoteEntryAmount);
                    return (MatchMakingEntryAmountInfo) ((MatchMakingStreakEntryAmountIInfo)remoteEntryInfos.get(clampedEntryAmount)).infosByPlayerCount.get(playerCount);
                } catch (Exception e) {
                    return pickDefaultInfo(playerCount);
                }
            }
            return  pickDefaultInfo(playerCount);
        }

        public static MatchMakingEntryAmountInfo pickDefaultInfo(int playerCount)
        {

            final int defaultEntryAmount = PvpGameSettings.getEntryAmount();
            try {
                int clampedEntryAmount = (int)Utility.clamp(minDefaultAmount, maxDefaultAmount, defaultEntryAmount);
                // defaultEntryInfos is null until loadDefaults runs, and the fallback in the catch
                // dereferences it too.
                return (MatchMakingEntryAmountInfo) ((MatchMakingStreakEntryAmountIInfo)defaultEntryInfos.get(clampedEntryAmount)).infosByPlayerCount.get(playerCount);
            } catch (Exception e) {
                // This second lookup under key 2000 is outside any try. If it fails, its exception
                // reaches the caller, including through pickRemoteInfo's catch.
                return (MatchMakingEntryAmountInfo) ((MatchMakingStreakEntryAmountIInfo)defaultEntryInfos.get(2000)).infosByPlayerCount.get(playerCount);
            }
        }

        public static void loadDefaults()
        {
            // Starting the bounds at opposite extremes lets the first parsed key set both of them.
            minDefaultAmount = Integer.MAX_VALUE;
            maxDefaultAmount = Integer.MIN_VALUE;
            defaultEntryInfos = new DictionaryKeyValue<>();
            try {
                // Any exception while reading or parsing is printed and ends the loop. The entries
                // and bounds gathered up to that point are kept.
                JSONObject data = new JSONObject(LoadResources.readText("jsonFiles/ludo/matchMakingEntryAmount.json"));
                Iterator<String> entryAmountKeys = data.keys();
                while (entryAmountKeys.hasNext()){
                    String entryAmountKey = entryAmountKeys.next();
                    JSONObject entryAmountObj = data.getJSONObject(entryAmountKey);
                    MatchMakingStreakEntryAmountIInfo info = new MatchMakingStreakEntryAmountIInfo(entryAmountKey, entryAmountObj);
                    if(entryAmountKey.contains("|")){
                        // For a range key only the first and last parts count: "100|300" gives
                        // start 100 and end 300, and "1|5|9" gives 1 and 9.
                        String[] entries = entryAmountKey.split("\\|");
                        int startAmount = Integer.parseInt(entries[0]);
                        int endAmount = Integer.parseInt(entries[entries.length-1]);
                        if(startAmount < minDefaultAmount) {
                            minDefaultAmount = startAmount;
                        }
                        if(endAmount > maxDefaultAmount) {
                            maxDefaultAmount = endAmount;
                        }
                        // Every integer from start to end inclusive maps to the same info object,
                        // so "100|300" fills 201 keys. If end is below start, no key is added, but
                        // the bounds have already moved.
                        for(int i = 0; i <= endAmount - startAmount; i++){
                            defaultEntryInfos.put(startAmount + i, info);
                        }
                    } else {
                        if(Integer.parseInt(entryAmountKey) < minDefaultAmount) {
                            minDefaultAmount = Integer.parseInt(entryAmountKey);
                        }
                        if(Integer.parseInt(entryAmountKey) > maxDefaultAmount) {
                            maxDefaultAmount = Integer.parseInt(entryAmountKey);
                        }
                        defaultEntryInfos.put(Integer.parseInt(entryAmountKey), info);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // When no key was parsed, max is still Integer.MIN_VALUE and is set equal to min. That
            // leaves both bounds at Integer.MAX_VALUE.
            if(maxDefaultAmount == Integer.MIN_VALUE) {
                maxDefaultAmount = minDefaultAmount;
            }
            Debug.print("match making init");
        }

        public static void loadRemote(JSONObject remote)
        {
            // Uses the same key handling as loadDefaults, but on the given object. The remote
            // table and its bounds are rebuilt from scratch on each call, and a key that fails
            // stops the loop, keeping only the keys before it.
            minRemoteAmount = Integer.MAX_VALUE;
            maxRemoteAmount = Integer.MIN_VALUE;
            remoteEntryInfos = new DictionaryKeyValue<>();
            try {
                Iterator<String> entryAmountKeys = remote.keys();
                while (entryAmountKeys.hasNext()){
                    String entryAmountKey = entryAmountKeys.next();
                    JSONObject entryAmountObj = remote.getJSONObject(entryAmountKey);
                    MatchMakingStreakEntryAmountIInfo info = new MatchMakingStreakEntryAmountIInfo(entryAmountKey, entryAmountObj);
                    if(entryAmountKey.contains("|")){
                        String[] entries = entryAmountKey.split("\\|");
                        int startAmount = Integer.parseInt(entries[0]);
                        int endAmount = Integer.parseInt(entries[entries.length-1]);
                        if(startAmount < minRemoteAmount) {
                            minRemoteAmount = startAmount;
                        }
                        if(endAmount > maxRemoteAmount) {
                            maxRemoteAmount = endAmount;
                        }
                        for(int i = 0; i <= endAmount - startAmount; i++){
                            remoteEntryInfos.put(startAmount + i, info);
                        }
                    } else {
                        if(Integer.parseInt(entryAmountKey) < minRemoteAmount) {
                            minRemoteAmount = Integer.parseInt(entryAmountKey);
                        }
                        if(Integer.parseInt(entryAmountKey) > maxRemoteAmount) {
                            maxRemoteAmount = Integer.parseInt(entryAmountKey);
                        }
                        remoteEntryInfos.put(Integer.parseInt(entryAmountKey), info);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            if(maxRemoteAmount == Integer.MIN_VALUE) {
                maxRemoteAmount = minRemoteAmount;
            }
            Debug.print("match making init");
        }

    }
