/*
 * Holds the matchmaking settings for one entry-amount key. Its JSON block yields a
 * MatchMakingEntryAmountInfo for each of the "2_players", "4_players", "5_players" and "6_players"
 * blocks, stored under counts 2, 4, 5 and 6.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class MatchMakingStreakEntryAmountIInfo
{
    public DictionaryKeyValue infosByPlayerCount; // keys: 2, 4, 5, 6
    public String rangeKey;
    public MatchMakingStreakEntryAmountIInfo(String entryAmount, JSONObject entryAmountObj) {
        // Keeps the key exactly as the loader passed it, so a range stays in its "100|300" form.
        rangeKey = entryAmount;
        infosByPlayerCount = new DictionaryKeyValue<>();
        try {
            // The blocks are built in order 2, 4, 5, 6. The first missing or malformed one is
            // printed and stops the rest, so a missing "5_players" leaves only counts 2 and 4 in
            // the map.
            JSONObject streak2Players = entryAmountObj.getJSONObject("2_players");
            MatchMakingEntryAmountInfo streak2PlayersInfo = new MatchMakingEntryAmountInfo(2, streak2Players);
            infosByPlayerCount.put(2, streak2PlayersInfo);

            JSONObject streak4Players = entryAmountObj.getJSONObject("4_players");
            MatchMakingEntryAmountInfo streak4PlayersInfo = new MatchMakingEntryAmountInfo(4, streak4Players);
            infosByPlayerCount.put(4, streak4PlayersInfo);

            JSONObject streak5Players = entryAmountObj.getJSONObject("5_players");
            MatchMakingEntryAmountInfo streak5PlayersInfo = new MatchMakingEntryAmountInfo(5, streak5Players);
            infosByPlayerCount.put(5, streak5PlayersInfo);

            JSONObject streak6Players = entryAmountObj.getJSONObject("6_players");
            MatchMakingEntryAmountInfo streak6PlayersInfo = new MatchMakingEntryAmountInfo(6, streak6Players);
            infosByPlayerCount.put(6, streak6PlayersInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
