/*
 * Holds one weighted opponent entry: its weight, plus two NumberPools of strings, one of opponent
 * values from "pool" and one of player luck values from "playerLuckPool".
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.gamemanager.NumberPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpponentInfo
{
   public int weight;
   public NumberPool opponentPool;
   public NumberPool playerLuckPool;

    public OpponentInfo(int weight, JSONObject weightJson) throws JSONException
    {
        // The weight comes from the caller, which parses it from the entry's JSON key and repeats
        // this object that many times in its own pool.
        this.weight = weight;
        // A missing "pool" or "playerLuckPool" array makes getJSONArray throw JSONException to the
        // caller.
        JSONArray opponentArray = weightJson.getJSONArray("pool");
        String[] opponentPoolArray = new String[opponentArray.length()];
        for (int j = 0; j < opponentArray.length(); j++) {
            opponentPoolArray[j] = opponentArray.getString(j);
        }
        opponentPool = new NumberPool(opponentPoolArray);


        JSONArray luckArray = weightJson.getJSONArray("playerLuckPool");
        String[] luckPoolArray = new String[luckArray.length()];
        for (int j = 0; j < luckArray.length(); j++) {
            luckPoolArray[j] = luckArray.getString(j);
        }
        playerLuckPool = new NumberPool(luckPoolArray);
    }


}
