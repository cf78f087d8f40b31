/*
 * Holds the matchmaking settings for one win-streak key, parsing its "2_players", "4_players",
 * "5_players" and "6_players" blocks into MatchMakingInfo objects stored under counts 2, 4, 5 and
 * 6.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class MatchMakingStreakInfo {
    public DictionaryKeyValue infosByPlayerCount; // keys: 2, 4, 5, 6
    public String rangeKey;
    public MatchMakingStreakInfo(String streak, JSONObject streakObj) {
        // Receives the key after the loader has stripped "winStreak_", so it holds forms such as
        // "3|5".
        rangeKey = streak;
        infosByPlayerCount = new DictionaryKeyValue<>();
        try {
            // Order matters: an exception in any block is printed and skips the blocks after it. A
            // bad "4_players" therefore leaves only count 2 stored.
            JSONObject streak2Players = streakObj.getJSONObject("2_players");
            MatchMakingInfo streak2PlayersInfo = new MatchMakingInfo(2, streak2Players);
            infosByPlayerCount.put(2, streak2PlayersInfo);

            JSONObject streak4Players = streakObj.getJSONObject("4_players");
            MatchMakingInfo streak4PlayersInfo = new MatchMakingInfo(4, streak4Players);
            infosByPlayerCount.put(4, streak4PlayersInfo);

            JSONObject streak5Players = streakObj.getJSONObject("5_players");
            MatchMakingInfo streak5PlayersInfo = new MatchMakingInfo(5, streak5Players);
            infosByPlayerCount.put(5, streak5PlayersInfo);

            JSONObject streak6Players = streakObj.getJSONObject("6_players");
            MatchMakingInfo streak6PlayersInfo = new MatchMakingInfo(6, streak6Players);
            infosByPlayerCount.put(6, streak6PlayersInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
