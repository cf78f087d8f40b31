/*
 * Fetches JSON strings through Game.getRemoteConfigString and pushes their values into static
 * settings for matchmaking, AI messages, luck profiles, skins, entry costs, ranks, undo costs,
 * rewards and other tuning fields. Most loaders keep the parsed object in a static field and do
 * nothing while it is non-null, so reset() must run before they fetch again. loadMiscValues and
 * loadRanks parse on every call. Each loader catches and prints its own exceptions, so a missing
 * or malformed value leaves earlier values and defaults in place.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingPvp;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWeclomeBackReward;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.matchmaking.MatchMakingEntryAmountLogic;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingLogic;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingWithEntryCoinLogic;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.LoadResources;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigReader
{
    /**
     * Cached parsed configs: a non-null value makes the matching loader skip its fetch.
     * miscValuesJson and rankJson are the exceptions and are parsed again on every call.
     */
    public static JSONObject luckProfilesJson, aiMessageProfilesJson, entryCostsJson, boardSkinsJson, diceSkinsJson, emojiJson, rankJson, miscValuesJson;
    public static JSONObject matchMakingJson, snakesAndLadderMatchMakingJson, snakesAndLadderMatchMakingWithEntryCoinJson;
    /**
     * Lucky wheel rewards, built once with the local resource file as its default.
     */
    public static RemoteConfigJSON luckyWheelRewardsConfig;

    /**
     * Set from miscValuesJson when it has a showAllOptions key; reset() puts it back to true.
     */
    public static boolean showAllOptions;

    /**
     * Clears the cached configs and restores the minGamesForAd and showAllOptions defaults.
     * emojiJson, rankJson and luckyWheelRewardsConfig are left as they are.
     */
    public static void reset(){
        matchMakingJson = null;
        luckProfilesJson = null;
        entryCostsJson = null;
        aiMessageProfilesJson = null;
        boardSkinsJson = null;
        diceSkinsJson = null;
        miscValuesJson = null;
        Game.minGamesForAd = 5;
        showAllOptions = true;
        snakesAndLadderMatchMakingJson = null;
        snakesAndLadderMatchMakingWithEntryCoinJson = null;
        matchMakingEntryAmountJson = null;
    }

    /**
     * Ludo entry-coin matchmaking cache, filled by loadMatchMaking and cleared by reset().
     */
    public static JSONObject matchMakingEntryAmountJson;

    public static void loadAIMessageProfiles() {
        try {
            if (aiMessageProfilesJson == null) {
                // The field is assigned before the profiles are handed on. If loadProfiles throws,
                // the cache stays set and later calls do not retry; a parse failure leaves it
                // null, and the next call tries again. The other caching loaders follow the same
                // pattern.
                aiMessageProfilesJson = new JSONObject(Game.getRemoteConfigString("aiMessageProfilesJSON"));
                AIMessageProfileManager.loadProfiles(aiMessageProfilesJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSkins() {
        try {
            if (boardSkinsJson == null) {
                // Only boardSkinsJson is checked. If the dice or emoji parse fails after it, those
                // stay null and are not fetched again until reset() clears boardSkinsJson.
                boardSkinsJson = new JSONObject(Game.getRemoteConfigString("boardSkinsJSON"));
                diceSkinsJson = new JSONObject(Game.getRemoteConfigString("diceSkinsJSON"));
                emojiJson = new JSONObject(Game.getRemoteConfigString("emojiJSON"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadEntryCosts(){
        try {
            if (entryCostsJson == null) {
                entryCostsJson = new JSONObject(Game.getRemoteConfigString("entryCostsJSON"));
                GameModeCosts.load(entryCostsJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers matchmaking, AI messages, luck profiles, Snakes and Ladders matchmaking and ranks.
     * Skins, entry costs, misc values and lucky wheel rewards load through their own calls.
     */
    public static void loadAll() {
        loadMatchMaking();
        loadAIMessageProfiles();
        loadLuckProfiles();
        loadSnakesAndLadderMatchMaking();
        loadRanks();
    }

    public static void loadLuckProfiles() {
        try {
            if (luckProfilesJson == null) {
                luckProfilesJson = new JSONObject(Game.getRemoteConfigString("luckProfilesJSON"));
                LuckProfileManager.loadProfiles(luckProfilesJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLuckyWheelRewards(){
        // Once a config exists this returns at once. A failed read of the local file leaves the
        // field null, so the next call tries again.
        if(luckyWheelRewardsConfig != null) return;
        try {
            luckyWheelRewardsConfig = new RemoteConfigJSON(new JSONObject(LoadResources.readText("jsonFiles/ludo/luckyWheelRewards.json")), "luckyWheelRewards");
            luckyWheelRewardsConfig.refresh();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void loadMatchMaking() {
        try {
            if (matchMakingJson == null) {
                // Each of the two matchmaking configs has its own cache check and try block, so a
                // failure in the first does not stop the entry-coin config from loading.
                matchMakingJson = new JSONObject(Game.getRemoteConfigString("matchMakingJSON"));
                MatchMakingLogic.loadRemote(matchMakingJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (matchMakingEntryAmountJson == null) {
                matchMakingEntryAmountJson = new JSONObject(Game.getRemoteConfigString("matchMakingWithEntryCoinJSON"));
                MatchMakingEntryAmountLogic.loadRemote(matchMakingEntryAmountJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSnakesAndLadderMatchMaking() {
        try {
            if (snakesAndLadderMatchMakingJson == null) {
                snakesAndLadderMatchMakingJson = new JSONObject(Game.getRemoteConfigString("matchMakingSnLJSON"));
                SnakesAndLadderMatchMakingLogic.loadCustomMatchMaking(snakesAndLadderMatchMakingJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in loadMatchMaking, the entry-coin config is loaded in its own try, so a failure
        // above does not block it.
        try {
            if (snakesAndLadderMatchMakingWithEntryCoinJson == null) {
                snakesAndLadderMatchMakingWithEntryCoinJson = new JSONObject(Game.getRemoteConfigString("matchMakingSnLWithEntryCoinJSON"));
                SnakesAndLadderMatchMakingWithEntryCoinLogic.loadCustomMatchMaking(snakesAndLadderMatchMakingWithEntryCoinJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadMiscValues() {
        try {
            // No cache check: each call parses again and reapplies every value. Keys read without
            // a has() check are required: playerTurnTimer, aiTurnTimer, emojiProbability,
            // killTutorialCount, rateMeCondition, interstitialThreshold and dumbAIWinsThreshold.
            // If one is missing or not a number, the exception skips every assignment after it,
            // while those before it stay applied.
            miscValuesJson = new JSONObject(Game.getRemoteConfigString("miscValuesJSON"));
            LudoPlayer.playerTurnTimer = Float.parseFloat(miscValuesJson.getString("playerTurnTimer"));
            LudoPlayer.aiTurnTimer = Float.parseFloat(miscValuesJson.getString("aiTurnTimer"));
            LudoPlayer.emojiProbability = Integer.parseInt(miscValuesJson.getString("emojiProbability"));
            // Both game modes use one emoji chance.
            SnakesAndLadderPlayer.messageEmojiChance = LudoPlayer.emojiProbability;
            PlayerDataLudoGame.killTutorialCount = Integer.parseInt(miscValuesJson.getString("killTutorialCount"));
            PlayerDataLudoGame.rateMeCondition = miscValuesJson.getString("rateMeCondition");


            Game.minGamesForAd = Integer.parseInt(miscValuesJson.getString("interstitialThreshold"));

            // Optional keys from here on keep their current values when absent.
            if(miscValuesJson.has("showAllOptions"))
                showAllOptions = Boolean.parseBoolean(miscValuesJson.getString("showAllOptions"));
            if (miscValuesJson.has("maxCoinsOnInsufficientCoins")) {
                ScreenGameSettingPvp.maxFreeCoinReward = Integer.parseInt(miscValuesJson.getString("maxCoinsOnInsufficientCoins"));
            }
            // This threshold gates streak growth and the loss penalty in
            // PlayerDataLudoGame.addLudoWin and addLudoLoss.
            LudoPlayer.dumbAiWinsThreshold = Integer.parseInt(miscValuesJson.getString("dumbAIWinsThreshold"));
            if (miscValuesJson.has("undoButtonCost")) {
                Undobutton.undoCoinCost = Integer.parseInt(miscValuesJson.getString("undoButtonCost"));
            }
            if (miscValuesJson.has("undoButtonCostMax")) {
                Undobutton.undoCoinCostMax = Integer.parseInt(miscValuesJson.getString("undoButtonCostMax"));
            }
            if (miscValuesJson.has("undoButtonIncrementCost")) {
                Undobutton.undoCoinCostIncrement = Integer.parseInt(miscValuesJson.getString("undoButtonIncrementCost"));
            }
            if (miscValuesJson.has("undoButtonSnakeAndLadderCost")) {
                UndoButtonSnakeAndLadder.undoCoinCost = Integer.parseInt(miscValuesJson.getString("undoButtonSnakeAndLadderCost"));
            }
            if (miscValuesJson.has("undoButtonSnakeAndLadderCostMax")) {
                UndoButtonSnakeAndLadder.undoCoinCostMax = Integer.parseInt(miscValuesJson.getString("undoButtonSnakeAndLadderCostMax"));
            }
            if (miscValuesJson.has("undoButtonSnakeAndLadderIncrementCost")) {
                UndoButtonSnakeAndLadder.undoCoinCostIncrement = Integer.parseInt(miscValuesJson.getString("undoButtonSnakeAndLadderIncrementCost"));
            }

            // An empty cap object is stored as null, which PlayerDataLudoGame reads as no cap on
            // losses. An absent key keeps the previous table.
            if(miscValuesJson.has("streakCapValuesLudo")){
                PlayerDataLudoGame.streakCapValuesLudo = miscValuesJson.getJSONObject("streakCapValuesLudo");
                if(PlayerDataLudoGame.streakCapValuesLudo.length() == 0)
                    PlayerDataLudoGame.streakCapValuesLudo = null;
            }

            if(miscValuesJson.has("streakCapValuesSNL")){
                PlayerDataLudoGame.streakCapValuesSnl = miscValuesJson.getJSONObject("streakCapValuesSNL");
                if(PlayerDataLudoGame.streakCapValuesSnl.length() == 0)
                    PlayerDataLudoGame.streakCapValuesSnl = null;
            }

            if(miscValuesJson.has("probabilityToLeave2P")) AILeaveCondition.setLeaveCountPool(miscValuesJson.getString("probabilityToLeave2P"));
            if(miscValuesJson.has("enableAISkin")) Dice.enableRandomSkins = miscValuesJson.getBoolean("enableAISkin");


            if (miscValuesJson.has("maxCoinsOnRecoverLostCoins")) {
                Constants.maxCoinsOnRecoverLostCoins = miscValuesJson.getInt("maxCoinsOnRecoverLostCoins");
            }
            if (miscValuesJson.has("maxCoinsOnDoubleCoins")) {
                Constants.maxCoinsOnDoubleCoins = miscValuesJson.getInt("maxCoinsOnDoubleCoins");
            }
            if (miscValuesJson.has("showSettingWithRewardSkinOnAd")) {
                Game.isTouchEnabled = Boolean.parseBoolean(miscValuesJson.getString("showSettingWithRewardSkinOnAd"));
            }

            if (miscValuesJson.has("defaultCoins")) {
                PlayerWallet.defaultRc = Integer.parseInt(miscValuesJson.getString("defaultCoins"));
            }

            if(miscValuesJson.has("probabilityToLeave4P")) AILeaveCondition.setLeaveAfterPool(miscValuesJson.getString("probabilityToLeave4P"));

            if(miscValuesJson.has("coinsInPercent90offcoinpack")) InformationCenter.getInformation("percent90offcoinpack").setValue(0, miscValuesJson.getString("coinsInPercent90offcoinpack"));
            if(miscValuesJson.has("coinsInPercent60offcoinpack")) InformationCenter.getInformation("percent60offcoinpack").setValue(0, miscValuesJson.getString("coinsInPercent60offcoinpack"));

            if(miscValuesJson.has("menuButtonsEnableCondition")) {
                LudoMenuView.menuConfig = miscValuesJson.getJSONObject("menuButtonsEnableCondition");
            }

            if(miscValuesJson.has("coinsToGiveOnMenuIapPurchase")) {
                JSONArray jsonArray = miscValuesJson.getJSONArray("coinsToGiveOnMenuIapPurchase");
                // The menu array is replaced by a new one sized to the JSON array, not patched in
                // place.
                LudoMenuView.availableMenus  = new int [jsonArray.length()];
                for(int i = 0; i < jsonArray.length(); i++) {
                    LudoMenuView.availableMenus[i]= jsonArray.getInt(i);
                }
            }

            if(miscValuesJson.has("welcomeBackReward")){
                JSONObject welcomeBackRewardJson = miscValuesJson.getJSONObject("welcomeBackReward");
                if(welcomeBackRewardJson != null && !welcomeBackRewardJson.equals("")){
                    // The inner try means a bad welcome-back field only skips the welcome-back
                    // fields after it. Every other setting is already applied by this point.
                    try {
                        // Each welcome-back field is optional and keeps its current value when
                        // absent.
                        if(welcomeBackRewardJson.has("maxCoins")) ScreenWeclomeBackReward.maxReward = welcomeBackRewardJson.getInt("maxCoins");
                        if(welcomeBackRewardJson.has("minCoins")) ScreenWeclomeBackReward.minReward = welcomeBackRewardJson.getInt("minCoins");
                        if(welcomeBackRewardJson.has("minTimeInHrs")) ScreenWeclomeBackReward.minMultiplier = welcomeBackRewardJson.getInt("minTimeInHrs");
                        if(welcomeBackRewardJson.has("coinsToGiveEveryHr")) ScreenWeclomeBackReward.rewardTimeFactor = welcomeBackRewardJson.getInt("coinsToGiveEveryHr");
                        if(welcomeBackRewardJson.has("watchAdMultiplier")) ScreenWeclomeBackReward.adRewardMultiplier = welcomeBackRewardJson.getInt("watchAdMultiplier");
                    } catch ( Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadRanks(){
        try {
            // A missing or empty rankJSON leaves the thresholds from the local playerRank.json as
            // they are. An exception in this check is only printed, and loading goes on.
            if(Game.getRemoteConfigString("rankJSON") == null || Game.getRemoteConfigString("rankJSON").equals("")) return;
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            rankJson= new JSONObject(Game.getRemoteConfigString("rankJSON"));
        }catch (Exception e){
            // Clearing rankJson on a parse failure makes the loop below skip.
            rankJson = null;
            e.printStackTrace();
        }
        try {
            if(rankJson != null){
                for(int i = 0; i < rankJson.length(); i++){
                    // Keys "1" to "n" overwrite the same indices in
                    // PlayerDataLudoGame.rankThresholds, and indices above n keep the local
                    // values. A missing key stops the loop with the earlier entries already
                    // written. updateRankIndex is not called here.
                    PlayerDataLudoGame.rankThresholds.put(i+1, rankJson.getInt(i+1+""));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
