package com.taltavik.newgameproject.views;

import com.taltavik.platform.Storage;

/**
 * The player's leaderboard name and best score of each level, as stored on the device.
 */
public class PlayerDataManager {

    public static String playerName;

    public static void loadData() {
        playerName = Storage.getValue("playerName", null);
    }

    public static boolean hasPlayerName() {
        return playerName != null && !playerName.equals("");
    }

    public static String getPlayerName() {
        return playerName;
    }

    public static void setPlayerName(String name) {
        playerName = name;
        Storage.saveValue("playerName", name);
    }

    /**
     * The best score stored for the level, 0 when it was never played.
     */
    public static int getScore(int levelIndex) {
        return Integer.parseInt(Storage.getValue("levelScore_" + levelIndex, "0"));
    }

    public static void resetStatics() {
        playerName = null;
    }
}
