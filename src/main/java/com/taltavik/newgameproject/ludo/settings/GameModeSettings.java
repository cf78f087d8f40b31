/*
 * Holds the chosen game and sub-mode in static fields that every screen reads. Each setter stores
 * its sub-mode and also switches gameMode to the family that sub-mode belongs to, so
 * setPvpGameMode(quick) leaves gameMode at pvp. Sub-modes of the other families keep their last
 * values when the family changes, and the getters only read.
 */
package com.taltavik.newgameproject.ludo.settings;

/**
 * The game mode being played and the sub-mode chosen for it. Setting a sub-mode also selects the
 * game mode it belongs to. The enum names are the keys of the GameModeCosts tables.
 */
public class GameModeSettings {

    public enum GameModes {pvp, passAndPlay, vsComputer, snakesNLadder}

    public enum PvpGameModes {classic, quick}

    public enum vsComputerGameModes {classic, quick}

    public enum PassNPlayGameModes {classic, oneTokenOut}

    public enum SnakesNLadderGameModes {pvp, vsComputer, passNPlay}

    /**
     * The starting state is pvp classic until a setter runs.
     */
    public static GameModes gameMode = GameModes.pvp;
    public static PvpGameModes pvpGameMode = PvpGameModes.classic;
    public static vsComputerGameModes vsComputerGameMode = vsComputerGameModes.classic;
    public static PassNPlayGameModes passNPlayGameMode = PassNPlayGameModes.classic;
    public static SnakesNLadderGameModes snakesNLadderGameMode = SnakesNLadderGameModes.pvp;

    public static GameModes getGameMode() {
        return gameMode;
    }

    public static PvpGameModes getPvpGameMode() {
        return pvpGameMode;
    }

    public static vsComputerGameModes getVsComputerGameMode() {
        return vsComputerGameMode;
    }

    public static PassNPlayGameModes getPassNPlayGameMode() {
        return passNPlayGameMode;
    }

    public static SnakesNLadderGameModes getSnakesNLadderGameMode() {
        return snakesNLadderGameMode;
    }

    public static void setPvpGameMode(PvpGameModes mode) {
        pvpGameMode = mode;
        gameMode = GameModes.pvp;
    }

    public static void setVsComputerGameMode(vsComputerGameModes mode) {
        vsComputerGameMode = mode;
        gameMode = GameModes.vsComputer;
    }

    public static void setPassNPlayGameMode(PassNPlayGameModes mode) {
        passNPlayGameMode = mode;
        gameMode = GameModes.passAndPlay;
    }

    public static void setSnakesNLadderGameMode(SnakesNLadderGameModes mode) {
        snakesNLadderGameMode = mode;
        // Snakes and Ladders has its own pvp value, so a Snakes and Ladders pvp game shows as
        // snakesNLadder in gameMode and as pvp only through getSnakesNLadderGameMode.
        gameMode = GameModes.snakesNLadder;
    }
}
