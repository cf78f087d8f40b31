package com.taltavik.newgameproject.ludo.settings;

/**
 * Settings for the current game against the computer, kept in static fields.
 */
public class VsComputerGameSettings {

    public static int playerCount = 2;
    /** The seat the local player picked, from 1; it is also the seat the first player starts at. */
    public static int selectedPlayer = 1;

    public static int getPlayerCount() {
        return playerCount;
    }

    public static int getSelectedPlayer() {
        return selectedPlayer;
    }

    public static void reset() {
        playerCount = 2;
        selectedPlayer = 1;
    }

    public static void setPlayerCount(int playerCount) {
        VsComputerGameSettings.playerCount = playerCount;
    }

    public static void setSelectedPlayer(int selectedPlayer) {
        VsComputerGameSettings.selectedPlayer = selectedPlayer;
    }
}
