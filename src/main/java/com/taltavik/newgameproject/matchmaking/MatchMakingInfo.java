package com.taltavik.newgameproject.matchmaking;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.platform.ArrayList;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weighted opponent choice for one player count. Each OpponentInfo fills as many slots in
 * opponentPool as its weight.
 */
public class MatchMakingInfo {


    /** Player count */
    public int playerCount;

    /** All possible opponents for given player count */
    public NumberPool opponentPool;
    public ArrayList opponents;

    /** Opponent chosen by the last pickOpponent call, used by the next pickPlayerLuck */
    private OpponentInfo pickedOpponent;

    /**
     * Used by MatchMakingEntryAmountInfo. This constructor leaves opponents and opponentPool null.
     */
    public MatchMakingInfo()
    {

    }

    /** Picks one of given opponents by their weight */
    public String pickOpponent()
    {
        OpponentInfo opponentInfo = (OpponentInfo) opponentPool.peek();
        String s = (String) opponentInfo.opponentPool.peek();
        // Every call advances the weighted pool and remembers this opponent, so a later
        // pickPlayerLuck reads this opponent's luck values.
        pickedOpponent = opponentInfo;
        opponentPool.advance();
        opponentInfo.opponentPool.advance();
        return s;
    }

    /** Picks one of given player luck values for corresponding opponent */
    public String pickPlayerLuck()
    {
        OpponentInfo opponentInfo = pickedOpponent != null ? pickedOpponent : (OpponentInfo) opponentPool.peek();
        String s = (String) opponentInfo.playerLuckPool.peek();
        if (pickedOpponent == null) {
            opponentPool.advance();
        }
        pickedOpponent = null;
        opponentInfo.playerLuckPool.advance();
        return s;
    }

    public MatchMakingInfo(int playerCount, JSONObject playerCountObj) throws JSONException
    {
        this.playerCount = playerCount;
        Iterator<String> opponentKeys = playerCountObj.getJSONObject("opponents").keys();
        opponents = new ArrayList<>();
        while (opponentKeys.hasNext()){
            String opponentKey = opponentKeys.next();
            JSONObject opponentObj = playerCountObj.getJSONObject("opponents").getJSONObject(opponentKey);
            // The key is the weight and must parse as an integer. A weight of 2 puts this opponent
            // in two slots below.
            OpponentInfo opponentInfo = new OpponentInfo(Integer.parseInt(opponentKey), opponentObj);
            opponents.add(opponentInfo);
        }

        ArrayList<OpponentInfo> opponentsPoolArray = new ArrayList<>();

        // Each opponent is added as many times as its weight
        for (int i = 0; i < opponents.size(); i++) {
            for (int j = 0; j < ((OpponentInfo)opponents.get(i)).weight; j++) {
                opponentsPoolArray.add((OpponentInfo)opponents.get(i));
            }
        }

        OpponentInfo[] pool2 = new OpponentInfo[opponentsPoolArray.size()];
        for (int i = 0; i < opponentsPoolArray.size(); i++) {
            pool2[i] = opponentsPoolArray.get(i);
        }

        opponentPool = new NumberPool(pool2);
    }
}
