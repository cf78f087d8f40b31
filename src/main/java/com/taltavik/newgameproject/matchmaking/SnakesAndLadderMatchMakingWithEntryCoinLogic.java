/*
 * Maps a pvp entry-coin amount to a snakes-and-ladders matchmaking row, using the same loading
 * scheme as the win-streak logic. There is a default table from a bundled JSON resource and an
 * optional custom table from a supplied JSON object, and range keys are expanded into one entry
 * per integer amount. getMatchInfo tries the custom table first and uses the default table on a
 * miss. SnakesAndLadderMatchMakingLogic reads these rows when entry-coin matchmaking is on. All
 * state is static, so loadMatchMaking must run before lookups.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

public class SnakesAndLadderMatchMakingWithEntryCoinLogic {
    /**
     * These inverted start values are replaced by the first key that each load parses.
     */
    public static int minEntryCoins = Integer.MAX_VALUE;
    public static int maxEntryCoins = Integer.MIN_VALUE;
    public static DictionaryKeyValue<Integer, SnakeAndLadderMatchMakingWithEntryCoinsInfo> infosByEntryCoins;

    /**
     * These wide start values are used only once a custom table exists; loadCustomMatchMaking
     * resets them to the inverted sentinels before parsing.
     */
    public static int customMinEntryCoins = Integer.MIN_VALUE;
    public static int customMaxEntryCoins = Integer.MAX_VALUE;
    public static DictionaryKeyValue<Integer, SnakeAndLadderMatchMakingWithEntryCoinsInfo> customInfosByEntryCoins;

    /**
     * When a custom table exists, a miss or exception uses the default row for the requested
     * amount.
     */
    public static SnakeAndLadderMatchMakingWithEntryCoinsInfo getMatchInfo(int entryCoins) {
        if(customInfosByEntryCoins != null){
            try {
                // The amount is clamped into the custom range for this lookup only, and the
                // fallbacks below get the original amount. So 500 against a custom range of 10 to
                // 100 reads custom row 100, but if that row were missing, the default row for 500
                // would be used.
                int clampedCustomEntryCoins = (int) Utility.clamp(customMinEntryCoins, customMaxEntryCoins, entryCoins);
                SnakeAndLadderMatchMakingWithEntryCoinsInfo matchInfo =  customInfosByEntryCoins.get(clampedCustomEntryCoins);
                if(matchInfo == null){
                    matchInfo = getDefaultMatchInfo(entryCoins);
                }
                return matchInfo;
            } catch (Exception e) {
                return getDefaultMatchInfo(entryCoins);
            }
        }else {
            return getDefaultMatchInfo(entryCoins);
        }
    }

    /**
     * Clamps into the default key range before the lookup, so amounts past either end read the
     * nearest end row. An amount inside the range with no key returns null. If the clamp or the
     * lookup throws, the row keyed 2 is returned.
     */
    public static SnakeAndLadderMatchMakingWithEntryCoinsInfo getDefaultMatchInfo(int entryCoins) {
        try {
            int clampedEntryCoins = (int) Utility.clamp(minEntryCoins, maxEntryCoins, entryCoins);
            return infosByEntryCoins.get(clampedEntryCoins);
        } catch (Exception e) {
            return infosByEntryCoins.get(2);
        }
    }

    /**
     * Keys carry no prefix here. 100|500 fills every amount from 100 to 500 inclusive with one
     * shared info object, and 50 adds a single row. A piped key uses only its first and last
     * numbers. An exception stops parsing but keeps the rows added so far.
     */
    public static void loadMatchMaking() {
        minEntryCoins = Integer.MAX_VALUE;
        maxEntryCoins = Integer.MIN_VALUE;
        infosByEntryCoins = new DictionaryKeyValue<>();

        try {
            JSONObject json = new JSONObject(LoadResources.readText("jsonFiles/ludo/matchMakingWithEntryAmountSnL.json"));
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = json.getJSONObject(key);
                SnakeAndLadderMatchMakingWithEntryCoinsInfo info = new SnakeAndLadderMatchMakingWithEntryCoinsInfo(jsonObject);
                if(key.contains("|")){
                    String[] entryCoins = key.split("\\|");
                    int minKey = Integer.parseInt(entryCoins[0]);
                    int maxKey = Integer.parseInt(entryCoins[entryCoins.length-1]);
                    if(minKey < minEntryCoins) minEntryCoins = minKey;
                    if(maxKey > maxEntryCoins) maxEntryCoins = maxKey;
                    // This adds one map entry per coin, so 100|500 adds 401 entries.
                    for(int i = 0; i <= (maxKey - minKey); i++){
                        infosByEntryCoins.put(minKey + i, info);
                    }
                }else{
                    if(Integer.parseInt(key) < minEntryCoins) minEntryCoins = Integer.parseInt(key);
                    if(Integer.parseInt(key) > maxEntryCoins) maxEntryCoins = Integer.parseInt(key);
                    infosByEntryCoins.put(Integer.parseInt(key), info);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Max is still at its sentinel only when no key was loaded; both bounds then become
        // Integer.MAX_VALUE.
        if(maxEntryCoins == Integer.MIN_VALUE) maxEntryCoins = minEntryCoins;
        Debug.print("match making init");
    }

    /**
     * Uses the same key format as loadMatchMaking. Unlike the win-streak version, a parse error
     * leaves the table in place with the rows read so far, so getMatchInfo still uses those rows
     * and the custom bounds set before the error.
     */
    public static void loadCustomMatchMaking(JSONObject json) {
        customMinEntryCoins = Integer.MAX_VALUE;
        customMaxEntryCoins = Integer.MIN_VALUE;
        customInfosByEntryCoins = new DictionaryKeyValue<>();

        try {
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = json.getJSONObject(key);
                SnakeAndLadderMatchMakingWithEntryCoinsInfo info = new SnakeAndLadderMatchMakingWithEntryCoinsInfo(jsonObject);
                if(key.contains("|")){
                    String[] entryCoins = key.split("\\|");
                    int minKey = Integer.parseInt(entryCoins[0]);
                    int maxKey = Integer.parseInt(entryCoins[entryCoins.length-1]);
                    if(minKey < customMinEntryCoins) customMinEntryCoins = minKey;
                    if(maxKey > customMaxEntryCoins) customMaxEntryCoins = maxKey;
                    for(int i = 0; i <= (maxKey - minKey); i++){
                        customInfosByEntryCoins.put(minKey + i, info);
                    }
                }else{
                    if(Integer.parseInt(key) < customMinEntryCoins) customMinEntryCoins = Integer.parseInt(key);
                    if(Integer.parseInt(key) > customMaxEntryCoins) customMaxEntryCoins = Integer.parseInt(key);
                    customInfosByEntryCoins.put(Integer.parseInt(key), info);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(customMaxEntryCoins == Integer.MIN_VALUE) customMaxEntryCoins = customMinEntryCoins;
        Debug.print("match making init");
    }
}
