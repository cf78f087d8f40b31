/*
 * Maps a player's win streak to a snakes-and-ladders matchmaking row. loadMatchMaking fills a
 * default table from a bundled JSON resource, and loadCustomMatchMaking can add a second table
 * from a supplied JSON object. Both loaders expand range keys so that every integer streak in a
 * range points at the same row object. getMatchInfo prefers the custom table and falls back to the
 * default one. In pvp games with entry-coin matchmaking on, it may instead hand back the row
 * chosen by SnakesAndLadderMatchMakingWithEntryCoinLogic. All state is static, so a load must run
 * before lookups, and reset clears it.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

public class SnakesAndLadderMatchMakingLogic {

    /**
     * These start inverted so that the first parsed key replaces both bounds; loadMatchMaking
     * restores these values before each load.
     */
    public static int minWinStreak = Integer.MAX_VALUE;
    public static int maxWinStreak = Integer.MIN_VALUE;
    public static DictionaryKeyValue<Integer, SnakeAndLadderMatchMakingInfo> infosByWinStreak;

    /**
     * These start wide, unlike the default bounds, but they are read only while
     * customInfosByWinStreak is non-null, and a custom load sets them together with that table.
     */
    public static int customMinWinStreak = Integer.MIN_VALUE;
    public static int customMaxWinStreak = Integer.MAX_VALUE;
    public static DictionaryKeyValue<Integer, SnakeAndLadderMatchMakingInfo> customInfosByWinStreak;


    public static SnakeAndLadderMatchMakingInfo getMatchInfo(int winStreak) {
        SnakeAndLadderMatchMakingInfo matchInfo = null;

        // Without a custom table, the request goes straight to the default table with the streak
        // as given.
        if (customInfosByWinStreak != null) {
            try {
                // the clamped win streak is also used for the default lookup below
                winStreak = (int) Utility.clamp(customMinWinStreak, customMaxWinStreak, winStreak);
                matchInfo = customInfosByWinStreak.get(winStreak);
                if (matchInfo == null) {
                    // A streak inside the custom range that no key covered gives null from the
                    // table, so the fixed default row for streak 2000 is used rather than the
                    // default row for the player's streak.
                    matchInfo = getDefaultMatchInfo(2000);
                }
            } catch (Exception e) {
                matchInfo = getDefaultMatchInfo(2000);
            }
        }

        // Reached when there is no custom table, or when even the default row for 2000 was null.
        if (matchInfo == null) {
            matchInfo = getDefaultMatchInfo(winStreak);
        }
        // Only in pvp mode with entry-coin matchmaking on is the entry-coin row considered. It
        // replaces the streak row only when its aiBiteProbability is below the streak row's
        // aiLadderProbability.
        if(!LudoPlayer.useEntryAmountMatch){
            return matchInfo;
        }else{
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp){
                // The entry-coin row is looked up by the current pvp entry amount, not by win
                // streak.
                SnakeAndLadderMatchMakingInfo matchMakingEntryCoinInfo = SnakesAndLadderMatchMakingWithEntryCoinLogic.getMatchInfo(PvpGameSettings.getEntryAmount());
                if (matchMakingEntryCoinInfo.aiBiteProbability.nextValue() < matchInfo.aiLadderProbability.nextValue()) {
                    return matchMakingEntryCoinInfo;
                }else{
                    return matchInfo;
                }
            }else{
                return matchInfo;
            }

        }
    }

    /**
     * Clamps the request into the loaded key range before the lookup. For example, with keys
     * spanning 0 to 10, a streak of 25 reads row 10 and a streak of -3 reads row 0. A streak
     * inside the range that no key covers returns null. If the clamp or the lookup throws, the row
     * for streak 2 is returned.
     */
    public static SnakeAndLadderMatchMakingInfo getDefaultMatchInfo(int winStreak) {
        try {
            int clampedWinStreak = (int) Utility.clamp(minWinStreak, maxWinStreak, winStreak);
            return infosByWinStreak.get(clampedWinStreak);
        } catch (Exception e) {
            return infosByWinStreak.get(2);
        }
    }

    /**
     * Parses keys such as winStreak_3|7 or winStreak_4. The prefix is dropped, and a piped key is
     * split on an escaped pipe because split takes a regex. Only the first and last numbers of a
     * piped key are used, so 3|5|7 fills 3 through 7 exactly as 3|7 does. A parse error stops the
     * loop but keeps the rows already added.
     */
    public static void loadMatchMaking() {
        // Bounds and table are rebuilt from scratch so that a reload keeps no keys or limits from
        // an earlier file.
        minWinStreak = Integer.MAX_VALUE;
        maxWinStreak = Integer.MIN_VALUE;
        infosByWinStreak = new DictionaryKeyValue<>();

        try {
            JSONObject json = new JSONObject(LoadResources.readText("jsonFiles/ludo/matchMakingSnL.json"));
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = json.getJSONObject(key);
                key = key.replace("winStreak_", "");
                SnakeAndLadderMatchMakingInfo info = new SnakeAndLadderMatchMakingInfo(jsonObject);
                if (key.contains("|")) {
                    String[] winStreaks = key.split("\\|");
                    int minKey = Integer.parseInt(winStreaks[0]);
                    int maxKey = Integer.parseInt(winStreaks[winStreaks.length - 1]);
                    if (minKey < SnakesAndLadderMatchMakingLogic.minWinStreak) SnakesAndLadderMatchMakingLogic.minWinStreak = minKey;
                    if (maxKey > SnakesAndLadderMatchMakingLogic.maxWinStreak) SnakesAndLadderMatchMakingLogic.maxWinStreak = maxKey;
                    // The loop is inclusive: 3|7 gives maxKey - minKey = 4 and five entries, 3 to
                    // 7, all sharing one info object.
                    for (int i = 0; i <= (maxKey - minKey); i++) {
                        infosByWinStreak.put(minKey + i, info);
                    }
                } else {
                    if (Integer.parseInt(key) < SnakesAndLadderMatchMakingLogic.minWinStreak) SnakesAndLadderMatchMakingLogic.minWinStreak = Integer.parseInt(key);
                    if (Integer.parseInt(key) > SnakesAndLadderMatchMakingLogic.maxWinStreak) SnakesAndLadderMatchMakingLogic.maxWinStreak = Integer.parseInt(key);
                    infosByWinStreak.put(Integer.parseInt(key), info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Max is still at its sentinel only when no key was loaded; both bounds then end up at
        // Integer.MAX_VALUE.
        if (maxWinStreak == Integer.MIN_VALUE) maxWinStreak = minWinStreak;
        Debug.print("match making init");
    }

    /**
     * Same key format as loadMatchMaking, read from the given object. The table is created before
     * parsing and dropped again if parsing fails, so getMatchInfo keeps to the default table. Every
     * miss on a loaded custom table falls back to the default row for 2000.
     */
    public static void loadCustomMatchMaking(JSONObject json) {
        customMinWinStreak = Integer.MAX_VALUE;
        customMaxWinStreak = Integer.MIN_VALUE;
        customInfosByWinStreak = new DictionaryKeyValue<>();

        try {
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = json.getJSONObject(key);
                key = key.replace("winStreak_", "");
                SnakeAndLadderMatchMakingInfo info = new SnakeAndLadderMatchMakingInfo(jsonObject);
                if (key.contains("|")) {
                    String[] winStreaks = key.split("\\|");
                    int minKey = Integer.parseInt(winStreaks[0]);
                    int maxKey = Integer.parseInt(winStreaks[winStreaks.length - 1]);
                    if (minKey < customMinWinStreak) customMinWinStreak = minKey;
                    if (maxKey > customMaxWinStreak) customMaxWinStreak = maxKey;
                    for (int i = 0; i <= (maxKey - minKey); i++) {
                        customInfosByWinStreak.put(minKey + i, info);
                    }
                } else {
                    if (Integer.parseInt(key) < customMinWinStreak) customMinWinStreak = Integer.parseInt(key);
                    if (Integer.parseInt(key) > customMaxWinStreak) customMaxWinStreak = Integer.parseInt(key);
                    customInfosByWinStreak.put(Integer.parseInt(key), info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            customInfosByWinStreak = null;
        }

        if (customMaxWinStreak == Integer.MIN_VALUE) customMaxWinStreak = customMinWinStreak;
        Debug.print("match making init");
    }

    /**
     * Returns both sets of bounds to the pre-load sentinels and drops both tables. loadMatchMaking
     * has to run again before getMatchInfo, because the default lookup reads infosByWinStreak even
     * in its catch branch.
     */
    public static void reset(){
        minWinStreak = Integer.MAX_VALUE;
        maxWinStreak = Integer.MIN_VALUE;

        customMinWinStreak = Integer.MAX_VALUE;
        customMaxWinStreak = Integer.MIN_VALUE;

        infosByWinStreak = null;
        customInfosByWinStreak = null;
    }
}
