package com.taltavik.newgameproject.ludo.settings;

/**
 * Settings for the current PvP match, kept in static fields.
 */
public class PvpGameSettings {

    public static String matchType;
    public static int playerCount, entryAmount, prizeAmount;
    /**
     * get the desired entry amount for the match
     * */
    public static int getEntryAmount() {
        return entryAmount;
    }

    /**
     * get no of players for the game
     * */
    public static int getPlayerCount() {
        return playerCount;
    }

    /**
     * get the desired match type
     * */
    public static String getMatchType() {
        return matchType;
    }

    public static String getPlayerCountText() {

        // Same string form as the player count keys in the GameModeCosts tables.
        return playerCount+"";
    }

    public static int getPrizeAmount(){
        return prizeAmount;
    }

    /**
     * entryAmount and prizeAmount are not cleared here; they keep their last values until
     * setEntryConfig is called again.
     */
    public static void reset(){
        matchType = "1";
        playerCount = 2;
    }

    public static void setEntryConfig(int entryAmount, int prizeAmount){
        PvpGameSettings.prizeAmount = prizeAmount;
        PvpGameSettings.entryAmount = entryAmount;
    }


    public static void setPlayerCount(int playerCount) {
        PvpGameSettings.playerCount = playerCount;
    }


    public static void setMatchType(String matchType) {
        PvpGameSettings.matchType = matchType;
    }
}
