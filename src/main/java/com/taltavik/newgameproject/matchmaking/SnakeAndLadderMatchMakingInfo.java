/*
 * Reads six snake-and-ladder tuning ranges (bite, ladder and random, each for the AI and for the
 * player) from a JSON object into RandomRange fields. Each value is a string holding either one
 * integer or two separated by a hyphen. When getString throws JSONException for a key, for
 * instance because the key is missing, that field falls back to the range built from 10 and 25.
 * This happens independently of the other five fields.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.newgameproject.ludo.RandomRange;

import org.json.JSONException;
import org.json.JSONObject;

public class SnakeAndLadderMatchMakingInfo
{

    public RandomRange aiBiteProbability;
    public RandomRange playerBiteProbability;
    public RandomRange aiLadderProbability;
    public RandomRange playerLadderProbability;
    public RandomRange playerRandomProbability;
    public RandomRange aiRandomProbability;

    /**
     * Leaves all six ranges null. The subclass constructor runs this one implicitly before filling
     * them.
     */
    public SnakeAndLadderMatchMakingInfo(){

    }

    public SnakeAndLadderMatchMakingInfo(JSONObject matchMakingObject) {


        try {
            // For "10-25" the split gives two parts and the two-argument RandomRange; "15" gives
            // one part and the one-argument form. Parts after the second are ignored. A leading
            // minus yields an empty first part, whose parseInt throws NumberFormatException; this
            // catch does not handle it, so it leaves the constructor.
            String[] splitString = matchMakingObject.getString("aiBiteProbability").split("-");
            if(splitString.length > 1){
                aiBiteProbability = new RandomRange(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]));
            } else {
                aiBiteProbability = new RandomRange(Integer.parseInt(splitString[0]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException leads here, and the printed trace is the only sign that the fixed
            // range was used.
            aiBiteProbability = new RandomRange(10, 25);
        }

        try {
            // The remaining blocks repeat this pattern for their own keys. Each has its own try,
            // so one key falling back does not affect the others.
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
