/*
 * Stores the entry costs, winning multipliers, entry-amount slabs, plus increments, min and max
 * costs and reward percents for each pvp Ludo mode, read from JSON, and answers lookups by match
 * type and player count. load clears the seven static tables and then calls loadMode for classic,
 * quick and snakesNLadder, storing player counts and finishing positions as string keys. The
 * getters read those tables. Most fall back to a fixed default on any failure, but
 * getAffordableSlabIndex, getEntryAmountSlab and isEntryAmountSlabMissing have no catch, so load
 * must run before they are used.
 */
package com.taltavik.newgameproject.ludo.settings;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import org.json.JSONException;
import org.json.JSONObject;

public class GameModeCosts {
    /**
     * Maps match type to a DictionaryKeyValue of player-count string to the cost as an unparsed
     * string; the other string tables here have the same shape.
     */
    public static DictionaryKeyValue costs;
    public static DictionaryKeyValue winningMultipliers;
    public static DictionaryKeyValue plusIncrements;
    /**
     * Maps match type to a DictionaryKeyValue of player-count string to a float[] of slab amounts,
     * in the order given in the JSON.
     */
    public static DictionaryKeyValue entryAmountSlabs;
    public static DictionaryKeyValue minCosts, maxCosts ;
    /**
     * Three levels: match type, then player count, then finishing position, each keyed by a string
     * holding a percent string.
     */
    public static DictionaryKeyValue rewardPercents;

    /**
     * Returns the index of the highest slab the type-1 wallet balance can pay, where a slab equal
     * to the balance counts as affordable. Example with slabs [100,500,1000] and balance 600: at
     * i=2, 1000 > 600, so it returns 1. With balance 50 it returns 0, or 1 once past the wins
     * threshold, even though neither slab is affordable.
     */
    public static int getAffordableSlabIndex(String matchType, int playerCount){

        // Once wins reach LudoPlayer.dumbAiWinsThreshold, the else branch starts the search at
        // index 1, so index 0 is returned only when the slab array has one entry.
        if (PlayerDataLudoGame.getWins() < LudoPlayer.dumbAiWinsThreshold) {
        // The cast drops the fraction, so a balance of 99.9 compares as 99.
        int totalBalance = (int)PlayerWallet.getBalance(1);
        // A missing mode or player count makes get return null and the next call throw, since
        // nothing here catches it; isEntryAmountSlabMissing can be checked first.
        float[] slabs = (float[]) ((DictionaryKeyValue)GameModeCosts.entryAmountSlabs.get(matchType)).get(playerCount+"");
        for (int i = 0; i < slabs.length; i++) {
            if (slabs[i] > totalBalance){
                if (i == 0)
                    return i;
                else
                    return i - 1;
            }
        }
        // Reached when every slab is affordable, so the last index is returned.
        return slabs.length - 1;
        } else {

            // below the threshold the first slab is skipped
            int totalBalance = (int)PlayerWallet.getBalance(1);
            float[] slabs = (float[]) ((DictionaryKeyValue)GameModeCosts.entryAmountSlabs.get(matchType)).get(playerCount+"");
            for (int i = 1; i < slabs.length; i++) {
                if (slabs[i] > totalBalance){
                    if (i == 1)
                        return i;
                    else
                        return i - 1;
                }
            }
            return slabs.length - 1;
        }

    }



    /**
     * Only indexes past the end are clamped to the last slab, and a negative index throws. The
     * float amount is truncated to int.
     */
    public static int getEntryAmountSlab(String matchType, int playerCount, int index) {

        float[] slabs = (float[]) ((DictionaryKeyValue) GameModeCosts.entryAmountSlabs.get(matchType)).get((playerCount + ""));

        return (int) slabs[(index >= slabs.length) ? slabs.length - 1 : index];

    }
    /**
     * A missing mode or player count, or a stored string that is not a whole number such as
     * "10.5", all fall through to the default of 1000.
     */
    public static int getCost(String matchType, int players) {
        try {
            return Integer.parseInt((String) ((DictionaryKeyValue) costs.get(matchType)).get(players + ""));
        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }

        return (int)1000f;
    }

    /**
     * Splits a comma-separated value, so "100,500,1000" gives [100.0,500.0,1000.0]. An empty piece
     * such as in "100,,500" throws NumberFormatException, which is not declared and passes up
     * through loadMode.
     */
    public static float[] parseFloatArray(JSONObject obj, String key) throws JSONException {

        String[] splitted = obj.getString(key).split(",");
        float[] data = new float[splitted.length];
        for (int i = 0; i < splitted.length; i++) {
            data[i] = Float.parseFloat(splitted[i]);
        }
        return data;
    }

    /**
     * loadMode fills plusIncrements only for a mode that has no entryAmountSlabs, so such modes
     * always get the default of 100 here.
     */
    public static int getPlusIncrement(String matchType, int players) {
        try {
            return Integer.parseInt((String) ((DictionaryKeyValue) plusIncrements.get(matchType)).get(players + ""));
        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }

        return (int)100f;
    }

    public static int getMaxCost(String matchType, int players){
        try {
            return Integer.parseInt((String) ((DictionaryKeyValue) GameModeCosts.maxCosts.get(matchType)).get(players + ""));
        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }

        return (int)10000f;
    }

    /**
     * Takes the last slab as the maximum, which relies on the JSON listing slabs in ascending
     * order; without slabs it returns 500.
     */
    public static int getMaxEntryAmount(String matchType, int playerCount){
        try {
            float[] slabs = (float[]) ((DictionaryKeyValue) GameModeCosts.entryAmountSlabs.get(matchType)).get(playerCount + "");
            float maxValue = slabs[slabs.length-1];
            return (int) maxValue;

        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }

        return (int)500f;
    }
    public static int getMinCost(String matchType, int players) {
        try {
            return Integer.parseInt((String) ((DictionaryKeyValue) minCosts.get(matchType)).get(players + ""));
        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }

        return (int)500f;
    }

    /**
     * Takes the first slab as the minimum; without slabs it returns 500.
     */
    public static int getMinEntryAmount(String matchType, int playerCount){
        try {
            float[] slabs = (float[]) ((DictionaryKeyValue) GameModeCosts.entryAmountSlabs.get(matchType)).get(playerCount + "");
            float minValue = slabs[0];
            return (int) minValue;

        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }

        return (int)500f;
    }

    /**
     * Returns 0 when the mode and player count exist but the position does not. For example,
     * position 3 in a 2-player table gets null and so 0. A missing mode or count, or a percent
     * that will not parse, throws and returns 1 instead.
     */
    public static float getRewardPercent(String matchType, int playerCount, int position) {
        try {
            String percent = (String) ((DictionaryKeyValue) ((DictionaryKeyValue) rewardPercents.get(matchType)).get(playerCount + "")).get(position + "");
            if (percent != null) {
                return Float.parseFloat(percent);
            }
            return 0;
        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }
        return 1;
    }

    public static float getWinningMultiplier(String matchType, int players) {
        try {
            return Float.parseFloat((String) ((DictionaryKeyValue) winningMultipliers.get(matchType)).get(players + ""));
        } catch (Exception e) {
            if (Debug.debugMode)
                e.printStackTrace();
        }

        return 2.0f;
    }

    /**
     * With a null argument it reads the bundled jsonFiles/entryCosts.json. The tables are replaced
     * before parsing, so a reload drops all earlier data. A failure in a later mode leaves the
     * earlier modes loaded and the rest empty, and the stack trace is printed whether or not debug
     * mode is on.
     */
    public static void load(JSONObject obj) {
        try {
            if (obj == null)
                obj = new JSONObject(LoadResources.readText("jsonFiles/entryCosts.json"));
            costs = new DictionaryKeyValue();
            plusIncrements = new DictionaryKeyValue();
            entryAmountSlabs = new DictionaryKeyValue();
            winningMultipliers = new DictionaryKeyValue();
            minCosts = new DictionaryKeyValue();
            maxCosts = new DictionaryKeyValue();
            rewardPercents = new DictionaryKeyValue();
            JSONObject pvpObj = obj.getJSONObject("pvp");
            //for pvp
            loadMode("classic", pvpObj.getJSONObject("classic"), false);
            loadMode("quick", pvpObj.getJSONObject("quick"), false);
            // Passing true limits snakesNLadder to the 2- and 4-player keys in every table;
            // lookups for 5 or 6 players in that mode fall to the getters' defaults.
            loadMode("snakesNLadder", pvpObj.getJSONObject("snakesNLadder"), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads cost, winningMultiplier, minCosts, maxCosts and rewardPercent as required sections.
     * Any missing section or player-count key throws JSONException partway through, after the
     * earlier tables for this mode have already been stored.
     */
    public static void loadMode(String modeKey, JSONObject modeObj, boolean isSnakesNladders) throws JSONException {
        JSONObject modeCosts = modeObj.getJSONObject("cost");

        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("2", modeCosts.getString("2"));
        data.put("4", modeCosts.getString("4"));
        if (!isSnakesNladders){
            data.put("5", modeCosts.getString("5"));
            data.put("6", modeCosts.getString("6"));
        }

        costs.put(modeKey, data);

        modeCosts = modeObj.getJSONObject("winningMultiplier");
        data = new DictionaryKeyValue();
        data.put("2", modeCosts.getString("2"));
        data.put("4", modeCosts.getString("4"));
        if (!isSnakesNladders){
            data.put("5", modeCosts.getString("5"));
            data.put("6", modeCosts.getString("6"));
        }

        winningMultipliers.put(modeKey, data);




        // Slabs take precedence. A mode with both sections stores only its slabs, and a mode with
        // neither stores nothing in either table.
        if (modeObj.has("entryAmountSlabs")) {
            JSONObject entryAmountSlabsCosts = modeObj.getJSONObject("entryAmountSlabs");
            data = new DictionaryKeyValue();

            data.put("2", parseFloatArray(entryAmountSlabsCosts, "2"));
            data.put("4", parseFloatArray(entryAmountSlabsCosts, "4"));

            if (!isSnakesNladders){
                data.put("5", parseFloatArray(entryAmountSlabsCosts, "5"));
                data.put("6", parseFloatArray(entryAmountSlabsCosts, "6"));
            }
            entryAmountSlabs.put(modeKey, data);
        }
        else if (modeObj.has("plusIncrement")){
            JSONObject modeCost = modeObj.getJSONObject("plusIncrement");
            data = new DictionaryKeyValue();
            data.put("2", modeCost.getString("2"));
            data.put("4", modeCost.getString("4"));
            if (!isSnakesNladders){
                data.put("5", modeCost.getString("5"));
                data.put("6", modeCost.getString("6"));
            }
            plusIncrements.put(modeKey, data);
        }



        // Values stay as strings here and are parsed with Integer.parseInt on each getMinCost or
        // getMaxCost call.
        modeCosts = modeObj.getJSONObject("minCosts");
        data = new DictionaryKeyValue();
        data.put("2", modeCosts.getString("2"));
        data.put("4", modeCosts.getString("4"));
        if (!isSnakesNladders){
            data.put("5", modeCosts.getString("5"));
            data.put("6", modeCosts.getString("6"));
        }

        minCosts.put(modeKey, data);




        modeCosts = modeObj.getJSONObject("maxCosts");
        data = new DictionaryKeyValue();
        data.put("2", modeCosts.getString("2"));
        data.put("4", modeCosts.getString("4"));
        if (!isSnakesNladders){
            data.put("5", modeCosts.getString("5"));
            data.put("6", modeCosts.getString("6"));
        }

        maxCosts.put(modeKey, data);

        // Each player count n has one percent for each finishing position 1 through n. The 2- and
        // 4-player tables are always read, and the 5- and 6-player tables only when the mode is
        // not snakes and ladders.
        DictionaryKeyValue allData = new DictionaryKeyValue();
        JSONObject rewardPercentage = modeObj.getJSONObject("rewardPercent");

        DictionaryKeyValue twoPlayerData = new DictionaryKeyValue();
        JSONObject twoPlayers = rewardPercentage.getJSONObject("2");
        twoPlayerData.put("1", twoPlayers.getString("1"));
        twoPlayerData.put("2", twoPlayers.getString("2"));
        allData.put("2", twoPlayerData);
        JSONObject fourPlayers = rewardPercentage.getJSONObject("4");
        DictionaryKeyValue fourPlayerData = new DictionaryKeyValue();
        fourPlayerData.put("1", fourPlayers.getString("1"));
        fourPlayerData.put("2", fourPlayers.getString("2"));
        fourPlayerData.put("3", fourPlayers.getString("3"));
        fourPlayerData.put("4", fourPlayers.getString("4"));
        allData.put("4", fourPlayerData);
        if (!isSnakesNladders) {
            JSONObject fiveplayers = rewardPercentage.getJSONObject("5");
            DictionaryKeyValue fivePlayerData = new DictionaryKeyValue();
            fivePlayerData.put("1", fiveplayers.getString("1"));
            fivePlayerData.put("2", fiveplayers.getString("2"));
            fivePlayerData.put("3", fiveplayers.getString("3"));
            fivePlayerData.put("4", fiveplayers.getString("4"));
            fivePlayerData.put("5", fiveplayers.getString("5"));
            allData.put("5", fivePlayerData);
            JSONObject sixPlayers = rewardPercentage.getJSONObject("6");
            DictionaryKeyValue sixPlayerData = new DictionaryKeyValue();
            sixPlayerData.put("1", sixPlayers.getString("1"));
            sixPlayerData.put("2", sixPlayers.getString("2"));
            sixPlayerData.put("3", sixPlayers.getString("3"));
            sixPlayerData.put("4", sixPlayers.getString("4"));
            sixPlayerData.put("5", sixPlayers.getString("5"));
            sixPlayerData.put("6", sixPlayers.getString("6"));
            allData.put("6", sixPlayerData);
        }
        rewardPercents.put(modeKey, allData);

    }

    /**
     * True when the mode has no slab table at all, for example a mode loaded through
     * plusIncrement, or when the table lacks this player count, such as 5 players in
     * snakesNLadder.
     */
    public static boolean isEntryAmountSlabMissing(String pvp, int players){
        return !GameModeCosts.entryAmountSlabs.containsKey(pvp) || !((DictionaryKeyValue) GameModeCosts.entryAmountSlabs.get(pvp)).containsKey("" + players);
    }

    }
