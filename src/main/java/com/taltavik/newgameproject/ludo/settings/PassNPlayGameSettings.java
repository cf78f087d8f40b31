package com.taltavik.newgameproject.ludo.settings;

import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * This class is used for a pass and play game
 * */
public class PassNPlayGameSettings {

    public static int playerCount;
    public static ArrayList<Integer> botIndices;
    public static DictionaryKeyValue playerNames;
    public static int startPlayer = 1;

    /**
     * get the player count for this game
     * */
    public static int getPlayerCount() {
        return playerCount;
    }

    /**
     * used to get the number of bots in this game
     * */
    public static int getBotCount(){
        return botIndices.size();
    }

    /**
     * used to get the name of a player based on the given seatIndex
     * if player name is not set, then default names will return based on if the player is a bot, also based on the location of the player
     * */
    public static String getPlayerName(int playerIndex){

        // Default name when none is set; bots are labelled by seat index.
        String name = isBot(playerIndex) ? "Bot "+playerIndex : "Player "+playerIndex;

        // In a two-player game bot status is ignored: seats 1 and 2 become "Player 1" and any
        // other seat becomes "Player 2", e.g. seat 3 gives "Player 2".
        if (playerCount == 2)
            name = playerIndex == 1 || playerIndex == 2 ? "Player 1" : "Player 2";


        // A name stored with setPlayerName always wins over the default.
        return (String) playerNames.getOrDefault(playerIndex+"", name);
    }

    /**
     * name of a player at the given location, with a default if not set
     * */
    public static String getDefaultPlayerName(int playerIndex){
        return (String) playerNames.getOrDefault(playerIndex+"", "Player "+playerIndex);
    }

    /**
     * get the start player
     * */
    public static int getStartPlayer(){
        return startPlayer;
    }

    /**
     * Must run before isBot, getBotCount or any name lookup, as botIndices and playerNames are
     * null until then.
     */
    public static void reset(){
        playerCount = 2;
        // Made outside the dispose lists: the choices made on the menu must outlive its disposal.
        boolean track = ListsToDisposeLists.addToDisposeList;
        ListsToDisposeLists.addToDisposeList = false;
        botIndices = new ArrayList<>();
        playerNames = new DictionaryKeyValue();
        ListsToDisposeLists.addToDisposeList = track;
        startPlayer = 1;
    }

    /**
     * if this player is a bot or not
     * */
    public static boolean isBot(int playerIndex) {
        return botIndices.contains(playerIndex);
    }

    /**
     * remove this player as a bot
     * */
    public static void removeBot(int playerIndex){
        botIndices.remove(playerIndex);
    }

    /**
     * add this player as a bot
     * */
    public static void addBot(int playerIndex){
        botIndices.add(playerIndex);
    }

    public static void setPlayerName(int playerIndex, String playerName) {
        playerNames.put(playerIndex+"", playerName);
    }

    /**
     * used to set the start player
     * */
    public static void setStartPlayer(int startPlayer) {
        PassNPlayGameSettings.startPlayer = startPlayer;
    }

    /**
     * used to set the player count for this game
     * */
    public static void setPlayerCount(int playerCount) {
        PassNPlayGameSettings.playerCount = playerCount;
    }



}
