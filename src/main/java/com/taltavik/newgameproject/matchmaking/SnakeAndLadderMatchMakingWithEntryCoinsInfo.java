/*
 * Reads the same six snake-and-ladder ranges as its parent, repeating the parent's parsing in its
 * own constructor. The implicit call to the parent's empty constructor first leaves every field
 * null. Each block below then sets one field from its hyphenated string, or from the range built
 * from 10 and 25 when getString throws JSONException.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.newgameproject.ludo.RandomRange;

import org.json.JSONException;
import org.json.JSONObject;

public class SnakeAndLadderMatchMakingWithEntryCoinsInfo extends SnakeAndLadderMatchMakingInfo
{

    /**
     * Each field has its own try, so a missing key changes only that field. "5-12" gives the
     * two-argument RandomRange, "7" gives the one-argument form, and only the first two hyphen
     * parts are read.
     */
    public SnakeAndLadderMatchMakingWithEntryCoinsInfo(JSONObject matchMakingObject){
        try {
            // A value with a leading minus splits into an empty first part. The resulting
            // NumberFormatException is not caught here, so it ends the constructor with the later
            // fields still null.
            String[] splitString = matchMakingObject.getString("aiBiteProbability").split("-");
            if(splitString.length > 1){
                aiBiteProbability = new RandomRange(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]));
            } else {
                aiBiteProbability = new RandomRange(Integer.parseInt(splitString[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when getString throws JSONException, for instance on a missing key. The
            // stack trace is printed and the field takes the range built from 10 and 25.
            aiBiteProbability = new RandomRange(10, 25);
        }

        try {
            String[] splitString = matchMakingObject.getString("playerBiteProbability").split("-");
            if(splitString.length > 1){
                playerBiteProbability = new RandomRange(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]));
            } else {
                playerBiteProbability = new RandomRange(Integer.parseInt(splitString[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            playerBiteProbability = new RandomRange(10, 25);
        }

        try {
            String[] splitString = matchMakingObject.getString("aiLadderProbability").split("-");
            if(splitString.length > 1){
                aiLadderProbability = new RandomRange(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]));
            } else {
                aiLadderProbability = new RandomRange(Integer.parseInt(splitString[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            aiLadderProbability = new RandomRange(10, 25);
        }

        try {
            String[] splitString = matchMakingObject.getString("playerLadderProbability").split("-");
            if(splitString.length > 1){
                playerLadderProbability = new RandomRange(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]));
            } else {
                playerLadderProbability = new RandomRange(Integer.parseInt(splitString[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            playerLadderProbability = new RandomRange(10, 25);
        }

        try {
            String[] splitString = matchMakingObject.getString("playerRandomProbability").split("-");
            if(splitString.length > 1){
                playerRandomProbability = new RandomRange(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]));
            } else {
                playerRandomProbability = new RandomRange(Integer.parseInt(splitString[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            playerRandomProbability = new RandomRange(10, 25);
        }

        try {
            String[] splitString = matchMakingObject.getString("aiRandomProbability").split("-");
            if(splitString.length > 1){
                aiRandomProbability = new RandomRange(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]));
            } else {
                aiRandomProbability = new RandomRange(Integer.parseInt(splitString[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            aiRandomProbability = new RandomRange(10, 25);
        }

    }

}
