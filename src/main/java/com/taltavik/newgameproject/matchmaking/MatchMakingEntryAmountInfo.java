/*
 * Builds a weighted opponent pool from one player-count JSON block and draws opponent values and
 * player luck values from it, as a subclass of MatchMakingInfo with its own pool field. The
 * constructor turns each entry under "opponents" into an OpponentInfo whose weight is the entry's
 * key. It then repeats each OpponentInfo weight times in opponentPool2. Both pick methods read
 * from the OpponentInfo that opponentPool2 currently offers, then advance that pool and the chosen
 * inner pool.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.platform.ArrayList;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchMakingEntryAmountInfo extends MatchMakingInfo
{

    /** All possible opponents for given player count */
    public NumberPool opponentPool2;
    /**
     * The implicit super() is the empty MatchMakingInfo constructor, so the inherited opponentPool
     * is never set here; only opponentPool2 is filled. A non-numeric opponent key makes
     * Integer.parseInt throw NumberFormatException out of the constructor.
     */
    public MatchMakingEntryAmountInfo(int playerCount, JSONObject playerCountObj) throws JSONException
    {
        this.playerCount = playerCount;
        Iterator<String> opponentKeys = playerCountObj.getJSONObject("opponents").keys();
        opponents = new ArrayList<>();
        while (opponentKeys.hasNext()){
            String opponentKey = opponentKeys.next();
            JSONObject opponentObj = playerCountObj.getJSONObject("opponents").getJSONObject(opponentKey);
            OpponentInfo opponentInfo = new OpponentInfo(Integer.parseInt(opponentKey), opponentObj);
            opponents.add(opponentInfo);
        }

        ArrayList<OpponentInfo> opponentsPoolArray = new ArrayList<>();

        // Each opponent is added as many times as its weight
        for (int i = 0; i < opponents.size(); i++) {
            // Example: weights 3 and 1 give a four-slot array with the first opponent in three
            // slots. A weight of zero or below adds no slot, so that opponent is never drawn.
            for (int j = 0; j < ((OpponentInfo)opponents.get(i)).weight; j++) {
                opponentsPoolArray.add((OpponentInfo)opponents.get(i));
            }
        }

        OpponentInfo[] pool2 = new OpponentInfo[opponentsPoolArray.size()];
        for (int i = 0; i < opponentsPoolArray.size(); i++) {
            pool2[i] = opponentsPoolArray.get(i);
        }

        opponentPool2 = new NumberPool(pool2);
    }

    /** Picks one of given opponents by their weight */
    @Override
    public String pickOpponent()
    {
        OpponentInfo opponentInfo = (OpponentInfo) opponentPool2.peek();
        String s = (String) opponentInfo.opponentPool.peek();
        opponentPool2.advance();
        opponentInfo.opponentPool.advance();
        return s;
    }

    /** Picks one of given player luck values for corresponding opponent */
    @Override
    public String pickPlayerLuck()
    {
        // Unlike the base class, nothing is remembered from pickOpponent. This peeks opponentPool2
        // afresh and advances it as well, so every call to either method moves the weighted pool
        // on.
        OpponentInfo opponentInfo = (OpponentInfo) opponentPool2.peek();
        String s = (String) opponentInfo.playerLuckPool.peek();
        opponentPool2.advance();
        opponentInfo.playerLuckPool.advance();
        return s;
    }
}
