/*
 * Holds one seat of a Ludo match: its four tokens, its home tiles, turn timers, the AI and luck
 * profiles, and the chat and emoji panels drawn beside its avatar. The constructor decides from
 * the game mode whether the seat is human or driven by setupPlayer, then builds the timers. Each
 * update call recomputes score, favourable rolls and token ranks, and ticks the timers that roll
 * or move on the seat's behalf. Dice results enter through onDiceRolled, which moves
 * automatically, asks AILogic, or waits for a touch. Shared tuning values live in statics that
 * loadMiscValues fills from JSON and resetDefaults partly restores.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingPvp;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWeclomeBackReward;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.matchmaking.MatchMakingEntryAmountLogic;
import com.taltavik.newgameproject.matchmaking.MatchMakingInfo;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class LudoPlayer {
    /**
     * Default length in seconds of a human turn once the tutorial is done; loadMiscValues
     * overwrites it and resetDefaults puts it back to 17.
     */
    public static float playerTurnTimer = 17;
    public static float aiTurnTimer = 12;
    /**
     * Percent threshold compared against a random roll; it decides whether a message goes out as
     * an emoji rather than a text template.
     */
    public static int emojiProbability = 50;
    /**
     * Below this many wins, AI seats get the "dumb" logic with "AIUnlucky" luck, and outside
     * pass-and-play the human gets "playerSuperLucky".
     */
    public static int dumbAiWinsThreshold = 3;
    /**
     * Static base shared by all players. Each successful maybeSetLeaveTurn adds 6 to 10 to it, so
     * leave turns climb from one AI to the next; -1 is the starting value.
     */
    public static int leaveTurnBase = -1;
    /**
     * When true, initAiFromConfig prefers the entry-amount opponent over the country one whenever
     * it is at least as hard.
     */
    public static boolean useEntryAmountMatch = true;
    
    public int selectedIndex = -1;
    /**
     * Sum of baseScore and every token's steps, rebuilt in update; -999 marks a finished seat and
     * is never overwritten while it stays.
     */
    public int score = 0;
    public LuckProfile luckProfile;
    public AIData aiData;
    public AIMessageProfile messageProfile;
    public AILogic aiLogic;
    public final GamePlayStatusIcon statusIcon;
    public final TemplateMessage templateMessage;
    public final EmojiMessage emojiMessage;
    public Timer turnTimer;
    public Timer enterTimer;
    /**
     * One-based seat number: the bone arrays in the view are read at playerId - 1, and tile IDs
     * are built from it.
     */
    public int playerId = -1;
    public LudoColour colour;
    public ArrayList favourableRolls;
    public ArrayList tokens;
    /**
     * Scratch list that update fills, filters, sorts and clears within one call, so it is empty
     * between calls.
     */
    public ArrayList sortedTokens;
    /**
     * Tiles get IDs of 100 * playerId + index + 1; for player 2 the first tile is 201.
     */
    public ArrayList tiles;
    public boolean isHuman;
    public MatchMakingInfo matchInfo;
    public LudoTile currentTile;
    public boolean rolledSix;
    /**
     * Decremented by onCapture; reaching 0 ends the turn.
     */
    public int capturesLeft;
    public boolean isAiControlled;
    public Timer autoRollTimer;
    public Timer aiMoveTimer;
    /**
     * Set on a pass-and-play timeout so the next onDiceRolled with several choices picks a random
     * token.
     */
    public boolean pendingSelection;
    public boolean turnForfeited;
    public boolean isFinished;
    /**
     * Turn count at which this AI leaves the match; -1 means it never leaves.
     */
    public int leaveAtTurn = -1;
    /**
     * Run of human rolls made with less than 4 seconds left on the turn timer, read by the luck
     * checks.
     */
    public int quickRollCount;
    public int tintRed;
    public int tintGreen;
    public int tintBlue;
    public int alpha;
    public int baseScore;
    public int sixesInARow;
    public boolean slowMessageSent;

    /**
     * Handle of the looping warning sound; -1 means it has not been started this turn.
     */
    public long loopSoundId;
    /**
     * Angle drawn by drawSpinner, eased toward the share of the turn left; endTurn resets it to
     * 360.
     */
    public float spinnerAngle;
    public int nextSixAt;

    public int turnsTaken;
    public int capturedCount;
    /**
     * Exists only for pvp AI seats with a message profile; update uses it to send "silent"
     * messages.
     */
    public Timer silentMessageTimer;

    /**
     * Five-second timer started only for AI-controlled turns; when it fires, update handles it
     * exactly like a turn timeout.
     */
    public Timer aiWatchdogTimer = new Timer(5);
    /**
     * Expects at least four token bones, and view bone arrays that already hold an entry at
     * playerId - 1.
     */
    public LudoPlayer(int id, LudoColour colour, Bone[] tokens, Bone[] tiles) {
        playerId = id;
        this.colour = colour;
        favourableRolls = new ArrayList();
        this.tokens = new ArrayList();
        sortedTokens = new ArrayList();
        LudoToken token;
        for (int i = 0; i < 4; i++) {
            token = new LudoToken(this, tokens[i]);

            // In the quick variants of pvp and vs-computer, the first two tokens are marked reset
            // before they are stored.
            if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                if(i == 0 || i == 1) {
                    token.markReset();
                }
            }
            else if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
                if(i == 0 || i == 1) {
                    token.markReset();
                }
            }
            this.tokens.add(token);
        }
        this.tiles = new ArrayList();
        for (int i = 0; i < tiles.length; i++) {
            this.tiles.add(new LudoTile(100 * id + i + 1, tiles[i]));
            ((LudoTile) this.tiles.get(i)).highlighted = true;
        }
        // Seats start human; setupPlayer flips this to false for the seats it configures.
        isHuman = true;
        if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.pvp || LudoGamePlayView.gameMode == GameModeSettings.GameModes.vsComputer) {
            // In PvP and vs-computer, every seat except startPosition is an AI.
            if (id != LudoGamePlayView.instance.startPosition) {
                setupPlayer();
            }
        } else if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.passAndPlay) {
            if (PassNPlayGameSettings.isBot(id)) {
                this.setupPlayer();
            }
        } else {
            // Outside the three local modes, each seat takes remote matchmaking info and stays
            // human.
            matchInfo = MatchMakingLogic.pickRemoteInfo(LudoGamePlayView.instance.getPlayerCount());
        }
        // A human in pvp draws its luck from the matchmaking info, but a player below
        // dumbAiWinsThreshold wins is overridden to "playerSuperLucky".
        if (isHuman) {
            if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                matchInfo = MatchMakingLogic.pickRemoteInfo(LudoGamePlayView.instance.getPlayerCount());
                String pk = matchInfo.pickPlayerLuck();
                luckProfile = LuckProfileManager.findLuckProfile(pk);
            }

            if ((PlayerDataLudoGame.getWins() < dumbAiWinsThreshold) && LudoGamePlayView.gameMode != GameModeSettings.GameModes.passAndPlay) {
                luckProfile = LuckProfileManager.findLuckProfile("playerSuperLucky");
            }
        }
        // Needs the view's vfx and auto-play bones for this seat.
        statusIcon = new GamePlayStatusIcon(this, LudoGamePlayView.instance.vfxBones[playerId - 1], LudoGamePlayView.instance.autoPlayBones[playerId - 1]);
        templateMessage = new TemplateMessage();
        emojiMessage = new EmojiMessage();

        // The turn length comes from three overrides applied in order. An AI gets aiTurnTimer, a
        // human outside pvp gets 40 seconds, and a pvp human gets playerTurnTimer, or 30 seconds
        // while the tutorial is unfinished.
        if (TutorialManagerLudoGame.tutorialComplete) {
            turnTimer = new Timer(playerTurnTimer);
        } else {
            turnTimer = new Timer(30);
        }

        if(GameModeSettings.getGameMode() != GameModeSettings.GameModes.pvp) {
            turnTimer = new Timer(40);
        }
        // Started at once; when it fires, update sends the "enter" message once.
        enterTimer = new Timer(PlatformService.randomIntInRange(4, 7));
        enterTimer.start();

        if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            if(!isHuman){
                // aiData was filled by setupPlayer, so pvp AI seats can load their flag here.
                BitmapCacher.loadFlag(aiData.getCountry());
            }
            else {
                BitmapCacher.loadFlag(PlayerDataLudoGame.getCountry());

            }
        }


        if (!isHuman) {
            turnTimer = new Timer(aiTurnTimer);
        }
    }




    
    /**
     * Parses the values as strings, except the few read with getInt. A missing required key makes
     * getString throw; the outer catch then only prints the trace, so every later assignment is
     * skipped. The required keys are playerTurnTimer, aiTurnTimer, emojiProbability,
     * killTutorialCount, rateMeCondition, interstitialThreshold and dumbAIWinsThreshold. Keys
     * tested with has() are optional.
     */
    public static void loadMiscValues() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(LoadResources.readText("jsonFiles/ludo/miscValues.json"));
            LudoPlayer.playerTurnTimer = Float.parseFloat(jsonObject.getString("playerTurnTimer"));
            if(jsonObject.has("streakCapValuesLudo")) {
                PlayerDataLudoGame.streakCapValuesLudo = jsonObject.getJSONObject("streakCapValuesLudo");
                // An empty cap object is stored as null so readers can test a single condition.
                if(PlayerDataLudoGame.streakCapValuesLudo.length() == 0) {
                    PlayerDataLudoGame.streakCapValuesLudo = null;
                }
            }
            if(jsonObject.has("streakCapValuesSNL")) {
                PlayerDataLudoGame.streakCapValuesSnl = jsonObject.getJSONObject("streakCapValuesSNL");
                if(PlayerDataLudoGame.streakCapValuesSnl.length() == 0) {
                    PlayerDataLudoGame.streakCapValuesSnl = null;
                }
            }
            LudoPlayer.aiTurnTimer = Float.parseFloat(jsonObject.getString("aiTurnTimer"));
            if (jsonObject.has("showSettingWithRewardSkinOnAd")) Game.isTouchEnabled = Boolean.parseBoolean(jsonObject.getString("showSettingWithRewardSkinOnAd"));
            LudoPlayer.emojiProbability = Integer.parseInt(jsonObject.getString("emojiProbability"));
            if(jsonObject.has("maxCoinsOnInsufficientCoins")) {
                ScreenGameSettingPvp.maxFreeCoinReward = Integer.parseInt(jsonObject.getString("maxCoinsOnInsufficientCoins"));
            }

            // Snakes and ladders reuses the Ludo emoji probability.
            SnakesAndLadderPlayer.messageEmojiChance = LudoPlayer.emojiProbability;
            PlayerDataLudoGame.killTutorialCount = Integer.parseInt(jsonObject.getString("killTutorialCount"));
            PlayerDataLudoGame.rateMeCondition = jsonObject.getString("rateMeCondition");
            Game.minGamesForAd = Integer.parseInt(jsonObject.getString("interstitialThreshold"));
            LudoPlayer.dumbAiWinsThreshold = Integer.parseInt(jsonObject.getString("dumbAIWinsThreshold"));

            if (jsonObject.has("showAllOptions")) {
                RemoteConfigReader.showAllOptions = Boolean.parseBoolean(jsonObject.getString("showAllOptions"));
            }
            if (jsonObject.has("undoButtonCost")) {
                Undobutton.undoCoinCost = Integer.parseInt(jsonObject.getString("undoButtonCost"));
            }
            if (jsonObject.has("undoButtonCostMax")) {
                Undobutton.undoCoinCostMax = Integer.parseInt(jsonObject.getString("undoButtonCostMax"));
            }
            if (jsonObject.has("undoButtonIncrementCost")) {
                Undobutton.undoCoinCostIncrement = Integer.parseInt(jsonObject.getString("undoButtonIncrementCost"));
            }
            if (jsonObject.has("defaultCoins")) {
                PlayerWallet.defaultRc = Integer.parseInt(jsonObject.getString("defaultCoins"));
            }
            if (jsonObject.has("maxCoinsOnRecoverLostCoins")) {
                Constants.maxCoinsOnRecoverLostCoins = jsonObject.getInt("maxCoinsOnRecoverLostCoins");
            }
            if (jsonObject.has("maxCoinsOnDoubleCoins")) {
                Constants.maxCoinsOnDoubleCoins = jsonObject.getInt("maxCoinsOnDoubleCoins");
            }
            if (jsonObject.has("undoButtonSnakeAndLadderCost")) {
                UndoButtonSnakeAndLadder.undoCoinCost = Integer.parseInt(jsonObject.getString("undoButtonSnakeAndLadderCost"));
            }
            if (jsonObject.has("undoButtonSnakeAndLadderCostMax")) {
                UndoButtonSnakeAndLadder.undoCoinCostMax = Integer.parseInt(jsonObject.getString("undoButtonSnakeAndLadderCostMax"));
            }
            if (jsonObject.has("undoButtonSnakeAndLadderIncrementCost")) {
                UndoButtonSnakeAndLadder.undoCoinCostIncrement = Integer.parseInt(jsonObject.getString("undoButtonSnakeAndLadderIncrementCost"));
            }
            if(jsonObject.has("coinsInPercent90offcoinpack")){
                InformationCenter.getInformation("percent90offcoinpack").setValue(0,jsonObject.getString("coinsInPercent90offcoinpack"));
            }
            if(jsonObject.has("coinsInPercent60offcoinpack")){
                InformationCenter.getInformation("percent60offcoinpack").setValue(0,jsonObject.getString("coinsInPercent60offcoinpack"));
            }
            if (jsonObject.has("menuButtonsEnableCondition")) {
                LudoMenuView.menuConfig = jsonObject.getJSONObject("menuButtonsEnableCondition");
            }
            if (jsonObject.has("coinsToGiveOnMenuIapPurchase")) {
                JSONArray jsonArray = jsonObject.getJSONArray("coinsToGiveOnMenuIapPurchase");
                // The array is replaced and sized from the JSON, so its length follows the config.
                LudoMenuView.availableMenus = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    LudoMenuView.availableMenus[i] = jsonArray.getInt(i);
                }
            }
            if (jsonObject.has("welcomeBackReward")){
                JSONObject jsonObject1 = jsonObject.getJSONObject("welcomeBackReward");
                // This is the last block, so returning here skips nothing but the print below.
                if(jsonObject1 == null || jsonObject1.equals(""))return;
                // The inner catch keeps reward fields that were set before a bad entry.
                try {
                    if(jsonObject1.has("maxCoins")) {
                        ScreenWeclomeBackReward.maxReward = jsonObject1.getInt("maxCoins");
                    }
                    if(jsonObject1.has("minCoins")) {
                        ScreenWeclomeBackReward.minReward = jsonObject1.getInt("minCoins");
                    }
                    if(jsonObject1.has("minTimeInHrs")) {
                        ScreenWeclomeBackReward.minMultiplier = jsonObject1.getInt("minTimeInHrs");
                    }
                    if(jsonObject1.has("coinsToGiveEveryHr")) {
                        ScreenWeclomeBackReward.rewardTimeFactor = jsonObject1.getInt("coinsToGiveEveryHr");
                    }
                    if(jsonObject1.has("watchAdMultiplier")) {
                        ScreenWeclomeBackReward.adRewardMultiplier = jsonObject1.getInt("watchAdMultiplier");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                System.out.println("Calculate");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an AI level name into a rank used by initAiFromConfig: dumb 1, easy 2, medium 3, hard
     * 4, and 0 for any other name.
     */
    public static int difficultyLevel(String name) {

        switch (name) {
            case "medium":
                return 3;
            case "easy":
                return 2;
            case "dumb":
                return 1;
            case "hard":
                return 4;

        }
        return 0;
    }

    /**
     * Restores only these values and the token rank counter; other values set by loadMiscValues,
     * such as dumbAiWinsThreshold, keep what was loaded.
     */
    public static void resetDefaults() {
        LudoToken.rankCounter = 1;
        playerTurnTimer = 17;
        aiTurnTimer = 12;
        emojiProbability = 50;
        PlayerDataLudoGame.killTutorialCount = 20;
        leaveTurnBase = -1;
    }

    public static void resetLeaveTurnBase() {
        leaveTurnBase = -1;
    }

    public boolean isAiControlled() {
        return this.isAiControlled;
    }

    /**
     * True once the whole seconds reported by the turn timer exceed 0.6 of its duration; update
     * uses it to decide when another seat may send "slow".
     */
    public final boolean isTurnPastThreshold() {
        return turnTimer.getWholeSeconds() / turnTimer.getDurationSeconds() > 0.6f;
    }

    public boolean isAiMoveTimerRunning() {
        return aiMoveTimer != null && aiMoveTimer.isRunning();
    }



    /**
     * Called when one of this player's tokens captures the given token. It sends a "kill" message
     * aimed at the captured token's owner.
     */
    public void onCapture(LudoToken token) {
        sendAiMessage("kill", token.player);
        if (LudoGamePlayView.isQuickMatch() && !LudoGamePlayView.instance.canPlayerMove(this)) {

            // In a quick match where this player has no move left, an "unlock" effect plays at
            // currentTile. It is rotated along the direction from that tile to its parent tile;
            // the angle works out to 90 minus the atan2 result.
            Point direction = Utility.normalizedDirection(currentTile.x, currentTile.y, currentTile.parentTile.x, currentTile.parentTile.y);
            float angle = -Utility.atan2Degrees(direction.x, direction.y) - 90 + 180;
            VFX.createVFX(PlatformService.hashString("unlock"), currentTile.x, currentTile.y, false, 1, angle, 1f, AboveGUIEntitiy.getInstance());
        }
        capturesLeft--;
        capturedCount++;

        // Only a human's kills in pvp count toward the stored kill statistic.
        if (isHuman && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            PlayerDataLudoGame.addKill();
        }

        // The turn ends only after the last pending capture, and rolledSix is handed on to
        // advanceTurn.
        if (capturesLeft == 0) {
            LudoGamePlayView.instance.advanceTurn(rolledSix);
        }
    }

    /**
     * Lets an AI react to a message sent by another seat. It does nothing when two template
     * messages are already pending anywhere, or when this seat is human, finished, or has no
     * profile.
     */
    public final void trySendMessage(String message, LudoPlayer sender) {
        if( TemplateMessage.pendingCount >= 2) return;
        if (message == null || isHuman || messageProfile == null ) return;
        if(isFinished) return;
        int roll = PlatformService.randomIntInRange(0, 101);
        // First roll: respond at all, by the profile's response probability. Second roll: use an
        // emoji, by emojiProbability, but only when no emoji is pending.
        if (roll < messageProfile.getResponseProbability()) {
            int emojiRoll = PlatformService.randomIntInRange(0, 101);
            if (emojiRoll < emojiProbability && EmojiMessage.pendingCount == 0) {
                emojiMessage.queueLudoTemplate(message, sender);
            } else {
                templateMessage.queueTemplate(message);
            }
        }
    }

    public void showEmoji(LudoPlayer player) {

        // An emoji already animating is not restarted.
        if (!emojiMessage.isAnimating()) {
            emojiMessage.showForLudoPlayer(player);
        }

    }

    public void showTemplate() {
        if (templateMessage.isShowing())
            return;
        templateMessage.playEnter();

    }

    /**
     * Icon first, then chat panel, then emoji, so later ones draw over earlier ones.
     */
    public void render(PolygonSpriteBatch batch) {
        statusIcon.render(batch);
        templateMessage.drawPanel(batch);
        emojiMessage.render(batch);
    }

    public void onDiceRolled(int roll) {
        // Kept for onCapture, which passes it to advanceTurn.
        if (roll == 6) {
            rolledSix = true;
        } else {
            rolledSix = false;
        }

        // quickRollCount counts consecutive human rolls made while getRemainingSeconds() is under
        // 4, and restarts at 0 otherwise.
        if(isHuman) {
            if(turnTimer.getRemainingSeconds() < 4) {
                quickRollCount++;
            }
            else {
                quickRollCount = 0;
            }
        }
        // highlightIfMovable both highlights a token and reports it movable. After the loop,
        // singleMovableToken holds the last movable token found.
        LudoGamePlayView.instance.printBoardConfig(roll);
        int movableCount = 0;
        LudoToken singleMovableToken = null;
        int singleMovableTokenIndex = -1;

        for (int j = 0; j < tokens.size(); j++) {
            if (((LudoToken) tokens.get(j)).highlightIfMovable(roll)) {
                movableCount++;
                singleMovableToken = (LudoToken) tokens.get(j);
                singleMovableTokenIndex = j;
            }
        }

        // With no legal move the turn passes at once.
        if (movableCount == 0) {
            LudoGamePlayView.instance.advanceTurn(false);
        } else if (movableCount == 1) {

            // During the tutorial a human's only move is shown as a target instead of being
            // played.
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman ) {
                TutorialManagerLudoGame.getInstance().onTargetChanged(singleMovableToken);
            } else {
                singleMovableToken.moveToTarget();
            }
        } else if (movableCount == 4 && allAtHome()) {
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onTargetChanged((GameObject) tokens.get(0));
            } else {
                ((LudoToken) tokens.get(0)).moveToTarget();
            }
        } else {
            focusTutorialToken(roll);
            boolean diceAllowed = true;
            // On a six the stacked auto-move needs every token on a tile. allOnSameTile looks only
            // at tokens that have a tile, so without this check a stack could hide tokens still
            // off the board.
            if (roll == 6) {
                diceAllowed = allTokensPlaced();
            }
            if (allOnSameTile() && diceAllowed && TutorialManagerLudoGame.tutorialComplete) {
                for (int i = 0; i < tokens.size(); i++) {
                    if (((LudoToken) tokens.get(i)).isSelectable()) {
                        ((LudoToken) tokens.get(i)).moveToTarget();
                        return;
                    }
                }
            }
            else if (isHuman && (isAiControlled || pendingSelection)) {
                pendingSelection = false;
                ArrayList alm = new ArrayList();
                for (int j = 0; j < tokens.size(); j++) {
                    if (((LudoToken) tokens.get(j)).isSelectable()) {
                        alm.add(tokens.get(j));
                    }
                }

                ((LudoToken) alm.get(PlatformService.randomIntBelow(alm.size()))).moveToTarget();
            } else if (!isHuman) {
                if (isAiControlled) {
                    aiLogic.chooseMove(roll);
                } else {
                    startAiMoveTimer();
                }
            }
        }
    }
    /**
     * Plays the effect at the centre of the world at scale 3.
     */
    public void spawnCenterVfx(int hash) {
        VFX.createVFX(hash, GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f, false, 1, 0, 3f, AboveGUIEntitiy.getInstance());
    }

    /**
     * In pvp the AI move delay is randomIntInRange(1, 2) seconds; in other modes it is 0.2
     * seconds.
     */
    public void startAiMoveTimer() {
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            int roll = PlatformService.randomIntInRange(0, 101);
            if (roll < 0 && TutorialManagerLudoGame.tutorialComplete) {
                aiMoveTimer = new Timer(9999);
            } else {
                aiMoveTimer = new Timer((float) PlatformService.randomIntInRange(1,2));
            }
        } else {
            aiMoveTimer = new Timer((float) 0.2);
        }
        aiMoveTimer.start();
    }

    /**
     * Every token gets the touch; each token decides for itself whether it was hit.
     */
    public void handleTouch(int x, int y) {
        for (int i = 0; i < tokens.size(); i++) {
            ((LudoToken) tokens.get(i)).handleTouch(x, y);
        }
    }

    public void handleMessageTouch(int x, int y) {
        // A tapped template goes to every other seat; trySendMessage then lets only AI seats with
        // a profile react.
        if (templateMessage.handleTouch(x, y)) {
            ArrayList players = LudoGamePlayView.instance.players;
            for (int i = 0; i < players.size(); i++) {
                if (((LudoPlayer) players.get(i)).playerId != playerId) {
                    ((LudoPlayer) players.get(i)).trySendMessage(templateMessage.getCurrentMessage(), this);
                }
            }
        }
        if (emojiMessage.onTouch(x, y)) {
            ArrayList players = LudoGamePlayView.instance.players;
            Bone targetBone = emojiMessage.targetBone;
            if (targetBone == null) {
                return;
            }
            String targetBoneName = targetBone.toString();
            if (targetBoneName == null) {
                return;
            }
            // The emoji target seat comes from the bone name; for "P3_emoji", removing "P" and
            // "_emoji" leaves 3. A name in another form makes parseInt throw.
            int targetPlayerId = Integer.parseInt(targetBoneName.replace("P", "").replace("_emoji", ""));

            for (int i = 0; i < players.size(); i++) {
                if (((LudoPlayer) players.get(i)).playerId == targetPlayerId) {
                    ((LudoPlayer) players.get(i)).trySendMessage(emojiMessage.getMessageName(), this);
                }
            }
        }
    }

    /**
     * Sorts list[left..right] in place by getSteps, largest first, with two indices moving toward
     * a middle pivot; equal values may change order. Example: steps [3, 10, 7] with pivot 10 swaps
     * to [10, 3, 7], and the right part [3, 7] then becomes [10, 7, 3].
     */
    public void quickSortTokens(int left, int right, ArrayList list) {
        int i = left, j = right;
        int pivotIndex = left + (right - left) / 2;
        LudoToken pivot = (LudoToken) list.get(pivotIndex);

        while (i <= j) {
            while (((LudoToken) list.get(i)).getSteps() > pivot.getSteps()) i++;
            while (((LudoToken) list.get(j)).getSteps() < pivot.getSteps()) j--;

            if (i <= j) {
                this.swapTokens(i, j, list);
                i++;
                j--;
            }
        }

        if (left < j) quickSortTokens(left, j, list);
        if (i < right) quickSortTokens(i, right, list);
    }

    /**
     * Restores per-match state. resetLeaveTurnBase runs before maybeSetLeaveTurn, so each player's
     * reset puts the shared base back to -1 before drawing; a leave turn picked here never stacks
     * on another player's.
     */
    public void reset() {

        leaveAtTurn = -1;
        isFinished = false;
        resetLeaveTurnBase();
        maybeSetLeaveTurn();

        baseScore = 0;
        score = 0;
        statusIcon.reset();

        templateMessage.reset();
        emojiMessage.resetMessage();

        // Pending AI move, auto-roll and watchdog timers are stopped so none of them fires into
        // the new match.
        if (aiMoveTimer != null) {
            aiMoveTimer.stop();
        }
        if (autoRollTimer != null) {
            autoRollTimer.stop();
        }
        if(aiWatchdogTimer != null){
            aiWatchdogTimer.stop();
        }

        // Also stops the watchdog and returns control of the seat to its owner.
        setAiControlled(false);

        // Same three-step turn-length choice as in the constructor.
        if (TutorialManagerLudoGame.tutorialComplete) {
            turnTimer = new Timer(playerTurnTimer);
        } else {
            turnTimer = new Timer(30);
        }

        if(GameModeSettings.getGameMode() != GameModeSettings.GameModes.pvp) {
            turnTimer = new Timer(40);
        }

        if (!isHuman) {
            turnTimer = new Timer(aiTurnTimer);
        }
        enterTimer = new Timer(PlatformService.randomIntInRange(4, 7));
        enterTimer.start();

        for (int i = 0; i < tokens.size(); i++) {
            ((LudoToken) tokens.get(i)).reset();
        }

        // Per-match counters; quickRollCount and sixesInARow are not cleared here.
        turnsTaken = 0;
        nextSixAt = 0;
        capturedCount = 0;
    }

    /**
     * An argument of -1 means the default delay: a random 0.5 to 1 second in pvp, 0.2 seconds
     * elsewhere. Any other value is the delay in seconds.
     */
    public void startAutoRollTimer(int x) {
        if (x == -1) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                autoRollTimer = new Timer(PlatformService.randomFloatInRange(0.5f, 1));
            } else {
                autoRollTimer = new Timer((float) 0.2);
            }
        } else {
            autoRollTimer = new Timer(x);
        }
        autoRollTimer.start();
        // A finished seat passes its turn at once. update does not tick autoRollTimer for finished
        // seats, so the timer started above never rolls.
        if (isFinished) {
            LudoGamePlayView.instance.advanceTurn(false);
        }
    }


    public final void swapTokens(int i, int j, ArrayList tokens) {
        // Swaps inside the platform list's wrapped list field.
        Collections.swap(tokens.list, i, j);
    }

    //getter setters
    public void setAiControlled(boolean b) {
        // Switching control off stops the watchdog; switching it on does not start it, since
        // startTurn does that.
        if(!b) {
            aiWatchdogTimer.stop();
        }
        this.isAiControlled = b;
    }

    public void setCurrentTile(LudoTile currentTile) {
        // Stores the given tile's neighbour at index 1, not the tile itself, so that tile needs at
        // least two neighbours.
        this.currentTile = (LudoTile) currentTile.neighbours.get(1);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Sends an AI message of the given type from this seat's profile. Seats without a profile,
     * without messages of that type, or already finished send nothing.
     */
    public void sendAiMessage(String type, LudoPlayer... targets) {
        if (messageProfile == null) return;
        if (!messageProfile.hasMessages(type)) return;
        if(isFinished) return;
        int roll = PlatformService.randomIntInRange(0, 101);
        // The emoji path needs targets and no pending emoji; it addresses a random target. Callers
        // that pass null, such as "enter", always get a text template.
        if (roll < emojiProbability && EmojiMessage.pendingCount == 0 && targets != null) {
            String message = messageProfile.getMessage(type);
            int index = PlatformService.randomIntInRange(0, targets.length);
            emojiMessage.queueLudoPlayerMessage(message, targets[index]);
        } else {
            templateMessage.queueMessage(messageProfile.getMessage(type));
        }
    }

    /**
     * Stopping sound 340 and clearing loopSoundId lets update start the warning loop fresh in this
     * turn.
     */
    public void startTurn(){
        SoundManager.stopSound(340);
        loopSoundId = -1;
        turnTimer.start();
        if(isAiControlled()) {
            aiWatchdogTimer.start();
        }
    }

    public void endTurn(){
        SoundManager.stopSound(340);
        loopSoundId = -1;
        // Resets the spinner so the next turn starts from a full circle.
        spinnerAngle = 360;
        aiWatchdogTimer.stop();
        turnTimer.stop();

    }

    public void update() {

        // Rebuilt on every call from the tokens' findBlockIndex results.
        favourableRolls.clear();
        if (isFinished == false) {
            // The -999 sentinel is left alone so a finished score is not rebuilt.
            if (score != -999) {
                score = baseScore;
            }
            for (int i = 0; i < tokens.size(); i++) {
                LudoToken token = (LudoToken) tokens.get(i);
                token.update();
                int tokenId = token.findBlockIndex();
                if (tokenId != -1) {
                    favourableRolls.add(tokenId);
                }
                if (score != -999) {
                    score += token.getSteps();
                }

            }
            // No candidates found: fall back to every token that is not captured
            if (favourableRolls.size() == 0) {
                for (int i = 0; i < tokens.size(); i++) {
                    LudoToken token = (LudoToken) tokens.get(i);
                    if (token.info.finished) {
                        continue;
                    }
                    int index = token.findFinishIndex();
                    if (index != -1) {
                        favourableRolls.add(index);
                    }
                }
            }

            // Keeps only tokens on the board. Removed ones get sortIndex -1, and i is stepped back
            // because removal shifts the next token into slot i.
            sortedTokens.addAll(tokens);
            for (int i = 0; i < sortedTokens.size(); i++) {
                LudoToken token = (LudoToken) sortedTokens.get(i);
                if (token.info.inBase || token.info.finished || token.info.removed == true) {
                    sortedTokens.remove(token);
                    token.info.sortIndex = -1;
                    i--;
                }
            }

            if (sortedTokens.size() > 0) {

                // After the descending sort, sortIndex 0 is the token with the most steps.
                quickSortTokens(0, sortedTokens.size() - 1, sortedTokens);
                for (int i = 0; i < sortedTokens.size(); i++) {
                    ((LudoToken) sortedTokens.get(i)).info.sortIndex = i;

                }
            }
            // Cleared so the addAll in the next call starts from an empty list.
            sortedTokens.clear();

            // A timeout from either timer plays the turn out for the owner. Because ||
            // short-circuits, the watchdog is not ticked in a call where the turn timer fires.
            if (turnTimer.tick()||aiWatchdogTimer.tick()) {
                if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                    setAiControlled(true);
                }
                if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
                    pendingSelection = true;
                }
                // -999 means the dice has not been rolled this turn, so it is rolled. Otherwise
                // the known roll is played through onDiceRolled, unless the dice is still rolling.
                if (LudoGamePlayView.instance.lastDiceRoll == -999) {
                    LudoGamePlayView.instance.dice.roll();
                } else if (!LudoGamePlayView.instance.dice.isRolling()) {
                    onDiceRolled(LudoGamePlayView.instance.lastDiceRoll);
                }
                // Stops the timers only after the forced roll or move was started, so neither
                // timer fires again for this turn.
                endTurn();
                if (aiMoveTimer != null) {
                   aiMoveTimer.stop();
                }
                if (autoRollTimer != null) {
                    autoRollTimer.stop();
                }
            }

            // Loop sound 340 starts once when getRemainingSeconds() is 5 or less on a human turn.
            // loopSoundId stays set until startTurn or endTurn clears it.
            if (turnTimer.getRemainingSeconds() <= 5 && loopSoundId == -1 && isHuman) {
                loopSoundId = SoundManager.playSound(340, 1f, true);
            }

            // When the AI move delay expires, the move is chosen with the last dice value shown by
            // the view.
            if (aiMoveTimer != null) {

                if (aiMoveTimer.tick()) {
                    aiMoveTimer.stop();
                    aiLogic.chooseMove(LudoGamePlayView.instance.lastDiceRoll);
                }
            }

            // When the auto-roll delay expires, the dice is rolled.
            if (autoRollTimer != null) {
                if (autoRollTimer.tick()) {
                    autoRollTimer.stop();
                    LudoGamePlayView.instance.dice.roll();
                }
            }
            // Sends "slow" at most once until resetSlowMessageFlag, aimed at whichever other seat
            // has used more than the threshold share of its turn.
            if (!slowMessageSent) {
                LudoGamePlayView gameView = LudoGamePlayView.instance;
                LudoPlayer currentPlayer = (LudoPlayer) gameView.players.get(gameView.currentTurnIndex);
                if (currentPlayer.playerId != this.playerId && currentPlayer.isTurnPastThreshold()) {
                    slowMessageSent = true;
                    sendAiMessage("slow", currentPlayer);
                }
            }
            // The "enter" message goes out once, with no target, so it is always a text template.
            if(enterTimer.tick()) {
                enterTimer.stop();
                sendAiMessage("enter", null);
            }
        } else {
            score = -999;
            for (int i = 0; i < tokens.size(); i++) {
                ((LudoToken) tokens.get(i)).leaveTile();
            }
        }
        statusIcon.update();
        // A panel gets its bone only while it is visible; null is passed otherwise.
        if (templateMessage.isShowing()) {
            templateMessage.update(LudoGamePlayView.instance.messageBones[playerId - 1]);
        } else {
            templateMessage.update(null);
        }
        if (emojiMessage.isAnimating()) {
            emojiMessage.update(LudoGamePlayView.instance.emojiBones[playerId - 1]);
        } else {
            emojiMessage.update(null);
        }
        // When the silent timer fires, and the match has run at least that long, this seat targets
        // every other seat with two or more tokens at home. The timer then takes a new interval
        // from the message profile; the timer exists only when that profile exists.
        if (silentMessageTimer != null && silentMessageTimer.tick()) {
            if (LudoGamePlayView.instance.getElapsedSeconds() >= silentMessageTimer.getDurationSeconds()) {
                ArrayList<LudoPlayer> stuck = new ArrayList<>();
                for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
                    LudoPlayer player = (LudoPlayer) LudoGamePlayView.instance.players.get(i);
                    if (player.playerId != this.playerId && player.countHome() >= 2) {
                        stuck.add(player);
                    }
                }
                if (stuck.size() > 0) {
                    LudoPlayer[] targets = new LudoPlayer[stuck.size()];
                    for (int i = 0; i < targets.length; i++) {
                        targets[i] = stuck.get(i);
                    }
                    sendAiMessage("silent",  targets);
                }
            }
            silentMessageTimer.setDurationSeconds(messageProfile.getSilentInterval());
        }
    }

    /**
     * True when every token is in base, and also for an empty token list.
     */
    public boolean allAtHome() {
        for (int i = 0; i < tokens.size(); i++) {
            if (!((LudoToken) tokens.get(i)).info.inBase) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only if every token has a tile assigned.
     */
    public boolean allTokensPlaced() {
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).tile == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The reference tile is that of the first unfinished token with a tile. Tokens without a tile
     * are skipped, while finished tokens that still have a tile must match too. With no reference
     * tile the answer is false.
     */
    public boolean allOnSameTile() {
        LudoTile currentTile = null;
        for (int i = 0; i < tokens.size(); i++) {
            LudoToken token = (LudoToken) tokens.get(i);
            if (token.tile != null && token.info.finished == false) {
                currentTile = token.tile;
                break;
            }
        }
        if (currentTile == null) {
            return false;
        }
        for (int i = 0; i < tokens.size(); i++) {
            LudoToken token = (LudoToken) tokens.get(i);
            if (token.tile != null) {
                if (!token.tile.equals(currentTile)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when every token has info.finished set.
     */
    public boolean allCaptured() {
        for (int i = 0; i < tokens.size(); i++) {
            if (!((LudoToken) tokens.get(i)).info.finished) {
                return false;
            }
        }
        return true;
    }

    /**
     * Above 180 degrees each channel is interpolated with Utility.safeLerp across the 360 to 180
     * range; below, across 180 to 0. Alpha is always fully opaque.
     */
    public void setTint(float angle) {
        if (angle >= 180) {
            tintRed = (int) Utility.safeLerp(360, 0, angle, 180, 255);
            tintGreen = (int) Utility.safeLerp(360, 255, angle, 180, 255);
            tintBlue = (int) Utility.safeLerp(360, 0, angle, 180, 0);
        } else {
            tintRed = (int) Utility.safeLerp(180, 255, angle, 0, 255);
            tintGreen = (int) Utility.safeLerp(180, 255, angle, 0, 0);
            tintBlue = (int) Utility.safeLerp(180, 0, angle, 0, 0);
        }
        alpha = 0xff;
    }

    /**
     * Only pvp AI seats may leave, and only after the tutorial. A random roll is checked against a
     * chance taken from one of two pools chosen by player count.
     */
    public final void maybeSetLeaveTurn() {
        if ((GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && !isHuman)) {
            int roll = PlatformService.randomIntInRange(0, 101);
            int chance = ((Integer) (LudoGamePlayView.instance.getPlayerCount() > 2
                    ? AILeaveCondition.leaveAfterPool : AILeaveCondition.leaveCountPool).getNext()).intValue();
            if (roll <= chance && TutorialManagerLudoGame.tutorialComplete) {
                // Advances the shared base and copies it. From -1, a draw of 7 gives 6; the next
                // leaving AI drawing 8 gets 14.
                leaveAtTurn = leaveTurnBase += PlatformService.randomIntInRange(6, 10);
            }
        }
    }

    /**
     * For each placed token of an AI seat, finds tokens within the AI matrix's "unsafeRange" that
     * could capture it. It sends "unsafe" to the owner of a token on such a chaser's tile whose ID
     * equals playerIndex, but only while this token is vulnerable.
     */
    public void warnThreatened(int playerIndex) {
        for (int i = 0; i < tokens.size(); i++) {
            LudoToken token = (LudoToken) tokens.get(i);
            LudoTile tile = token.tile;
            if (tile != null && !this.isHuman) {
                int range = (int) aiLogic.matrix.getValue("unsafeRange");
                ArrayList chasers = LudoGamePlayView.instance.findCapturableTokens(token, tile, range, -1);
                for (int j = 0; j < chasers.size(); j++) {
                    LudoTile chaserTile = ((LudoToken) chasers.get(j)).tile;
                    for (int k = 0; k < chaserTile.tokens.size(); k++) {
                        if (((LudoToken) chaserTile.tokens.get(k)).ID == playerIndex && token.info.vulnerable) {
                            LudoPlayer attacker = ((LudoToken) chaserTile.tokens.get(k)).player;
                            sendAiMessage("unsafe", attacker);
                            // Only one message per chaser tile, but several tokens or chasers can
                            // each send one.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Retires the seat once the view's turn count reaches leaveAtTurn; with leaveAtTurn 6 it
     * leaves when turnCount is 6 or more. If it is that seat's turn, the turn passes straight
     * away.
     */
    public void updateFinishState() {
        if (isFinished) {
            return;
        }

        LudoGamePlayView view = LudoGamePlayView.instance;
        if (view.turnCount >= leaveAtTurn && leaveAtTurn != -1) {
            isFinished = true;
            if (view.isCurrentPlayer(this)) {
                view.advanceTurn(false);
            }
        }
    }

    public void setTokensIdle() {
        for (int i = 0; i < tokens.size(); i++) {
            ((LudoToken) tokens.get(i)).setIdle();
        }
    }

    public void drawSpinner(PolygonSpriteBatch batch, Bitmap bitmap, Bone bone) {

        float turnPercent;

        // The target angle is the fraction of the turn still left times 360, and spinnerAngle
        // eases toward it with a factor of 0.1 on each draw.
        turnPercent = (1 - turnTimer.getElapsedFrames() / turnTimer.getDuration());
        float fantaticAngle = turnPercent * 360;

        spinnerAngle = Utility.lerp(spinnerAngle, fantaticAngle, 0.1f);
        setTint(spinnerAngle);
        alpha = 0xff;
        try {

            Bitmap.drawRadialFill(batch, bitmap, (int) (bone.getWorldX() - bitmap.getWidth() / 2.0f), (int) (bone.getWorldY() - bitmap.getHeight() / 2.0f), spinnerAngle, 90, bone.getWorldScaleX(), bone.getWorldScaleY(), tintRed, tintGreen, tintBlue, alpha);
        }
        catch (Exception e) {
            e.printStackTrace();
            Debug.print("");
        }

        // The avatar cover is drawn as a full white circle over the spinner, centred on the same
        // bone.
        bitmap = BitmapCacher.avatarFillCoverBitmap;
        Bitmap.drawRadialFill(batch, bitmap, (int) (bone.getWorldX() - bitmap.getWidth() / 2.0f), (int) (bone.getWorldY() - bitmap.getHeight() / 2.0f), 360, 90, bone.getWorldScaleX(), bone.getWorldScaleY(), 255, 255, 255, 255);


        // While paused, each AI shows its logic profile and luck names at its first token's home
        // bone.
        if (Game.isPaused) {
            if (!isHuman) {
                Bitmap.drawString(batch, aiLogic.profileName + "  " + luckProfile.name, ((LudoToken) tokens.get(0)).homeBone.getWorldX(), ((LudoToken) tokens.get(0)).homeBone.getWorldY());
            }
        }

    }

    /**
     * Returns the first home tile with no tokens, or null when every tile is occupied.
     */
    public LudoTile findFreeTile() {
        for (int i = 0; i < tiles.size(); i++) {
            if (((LudoTile) tiles.get(i)).tokens.size() == 0) {
                return (LudoTile) tiles.get(i);
            }
        }
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getScore() {
        return score;
    }

    /**
     * Counts tokens that are neither in base nor finished.
     */
    public int countActive() {
        int countCapture = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (!((LudoToken) tokens.get(i)).info.inBase && !((LudoToken) tokens.get(i)).info.finished) {
                countCapture++;
            }
        }
        return countCapture;
    }

    public int countHome() {
        int countHome = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).info.inBase) {
                countHome++;
            }
        }
        return countHome;
    }

    public int countCaptured() {
        int countCapture = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).info.finished) {
                countCapture++;
            }
        }
        return countCapture;
    }

    public boolean hasHomeToken() {
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).info.inBase) {
                return true;
            }
        }
        return false;
    }

    public boolean isFinished() {
        return this.isFinished;
    }

    /**
     * Tokens not yet on a finish tile.
     */
    public int getRemainingTokenCount() {
        return tokens.size() - countCaptured();
    }

    /**
     * Only hiding is asked for: an open chat or emoji panel plays its back-press animation.
     */
    public void setPanelsVisible(boolean visible) {
        if (visible) return;
        int chat = templateMessage.skeleton.currentAnimation;
        if (chat == TemplateMessage.enterAnim || chat == TemplateMessage.idleAnim) templateMessage.playBackPress();
        int emoji = emojiMessage.skeleton.currentAnimation;
        if (emoji == EmojiMessage.enterAnimation || emoji == EmojiMessage.idleAnimation) emojiMessage.playBackPress();
    }

    /**
     * A human whose rolls keep coming in the last seconds of the turn (quickRollCount) plays
     * without the luck profile.
     */
    public boolean isLuckDisabled() {
        return quickRollCount >= 3;
    }

    public boolean isLuckDisabledInQuickMatch() {
        // Quick matches cut luck off after two late rolls instead of three.
        return quickRollCount >= 2;
    }

    /**
     * Only for a human in the tutorial: the first movable token becomes the tutorial target.
     */
    public final void focusTutorialToken(int roll) {
        if (TutorialManagerLudoGame.tutorialComplete || !isHuman) {
            return;
        }
        for (int j = 0; j < tokens.size(); j++) {
            if (((LudoToken) tokens.get(j)).highlightIfMovable(roll)) {
                TutorialManagerLudoGame.getInstance().onTargetChanged((GameObject) tokens.get(j));
                return;
            }
        }
    }

    @Override
    public String toString() {
        // The fields are joined with no separator, as in "LudoPlayer{ID=2Score=40}".
        return "LudoPlayer{" +
                "ID=" + playerId +
                "Score=" + score +
                '}';
    }

    /**
     * Runs the same movability checks as onDiceRolled but never moves a token; it only highlights
     * and, during a human's tutorial, sets the target.
     */
    public void highlightTokensForDice(int roll) {
        if (roll == 6) {
            rolledSix = true;
        } else {
            rolledSix = false;
        }
        for (int j = 0; j < tokens.size(); j++) {
            ((LudoToken) tokens.get(j)).highlightIfMovable(roll);

        }
        int movableCount = 0;
        int movableIndex = -1;
        for (int j = 0; j < tokens.size(); j++) {
            if (((LudoToken) tokens.get(j)).highlightIfMovable(roll)) {
                movableCount++;
                movableIndex = j;
            }
        }
        if (movableCount == 1) {
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman ) {
                TutorialManagerLudoGame.getInstance().onTargetChanged((GameObject) tokens.get(movableIndex));
            }
        } else if (movableCount == 4 && allAtHome()) {
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onTargetChanged((GameObject) tokens.get(0));

            }
        } else if (movableCount > 0) {
            if (!TutorialManagerLudoGame.tutorialComplete && isHuman) {
                TutorialManagerLudoGame.getInstance().onTargetChanged((GameObject) tokens.get(movableIndex));
            }
        }
    }

    /**
     * True if any token has info.finished set.
     */
    public boolean anyCaptured() {
        for (int j = 0; j < tokens.size(); j++) {
            if (((LudoToken) tokens.get(j)).info.finished) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns this seat into an AI: it picks the message profile, logic level, luck profile and
     * AIData for the mode, then may schedule a leave turn.
     */
    public final void setupPlayer() {

        String[] ai_level = new String[]{"easy", "medium", "dumb"};
        String[] ai_unlucky = new String[]{"AIUnlucky", "AILessUnlucky"};

        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            // A player's very first pvp match, with no wins or losses, always faces the
            // "highlyVocal" profile. Otherwise a profile is picked by player count and its
            // sentCount is raised.
            if (PlayerDataLudoGame.getWins() == 0 && PlayerDataLudoGame.getLosses() == 0) {
                messageProfile = AIMessageProfileManager.getProfile("highlyVocal");
            }else {
                messageProfile = AIMessageProfileManager.pickProfile(LudoGamePlayView.instance.getPlayerCount());
                if (messageProfile != null) {
                    messageProfile.sentCount++;
                }

            }
            if (messageProfile != null) {
                silentMessageTimer = new Timer(messageProfile.getSilentInterval());
                silentMessageTimer.start();
            }

            initAiFromConfig();
        } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer ) {

            // vs-computer opponents stay dumb and unlucky until the player has dumbAiWinsThreshold
            // wins. After that the level and luck are drawn at random from the two arrays.
            if (PlayerDataLudoGame.getWins() < dumbAiWinsThreshold) {
                aiLogic = new AILogic(this, "dumb");
                luckProfile = LuckProfileManager.findLuckProfile("AIUnlucky");

            } else {
                aiLogic = new AILogic(this, ai_level[PlatformService.randomIntBelow(ai_level.length)]);
                luckProfile = LuckProfileManager.findLuckProfile(ai_unlucky[PlatformService.randomIntBelow(ai_unlucky.length)]);
            }

        } else {
            aiLogic = new AILogic(this, ai_level[PlatformService.randomIntBelow(ai_level.length)]);
            luckProfile = LuckProfileManager.findLuckProfile(ai_unlucky[PlatformService.randomIntBelow(ai_unlucky.length)]);
        }

        // Set before maybeSetLeaveTurn, which only acts on non-human seats.
        isHuman = false;
        if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.pvp) {
            // pvp AI data comes from matchmaking under the key players.size() + 1, with a fresh
            // AIData when none is stored.
            AIData backupData = MatchMakingAIDataInfo.getAIData(LudoGamePlayView.instance.players.size() + 1);

            if (backupData != null) {
                aiData = backupData;
            } else {
                aiData = new AIData();
            }
        } else if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.vsComputer) {
            // vs-computer bots are named by seat, for example "Bot3" with "P3".
            aiData = new AIData("Bot" + playerId, "P" + playerId);
        } else if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.passAndPlay) {
            aiData = new AIData(PassNPlayGameSettings.getPlayerName(playerId), "P" + playerId);
        }
        System.out.println("Create Player " + playerId);
        maybeSetLeaveTurn();
        // assignLevel runs only for data that has no level yet, using this AI's profile name and
        // luck name (null when no luck profile was found).
        if (aiData.getLevel() == -1) {
            aiData.assignLevel(aiLogic.profileName, luckProfile == null ? null : luckProfile.name);
        }
    }

    public void resetSlowMessageFlag() {
        slowMessageSent = false;
    }

    /**
     * Chooses the pvp AI level and luck. Stored choices keyed by players.size() + 1 win first; a
     * player below the win threshold gets a dumb, unlucky AI.
     */
    public final void initAiFromConfig() {

        if (MatchMakingAIDataInfo.aiDataBackup.get("" + (LudoGamePlayView.instance.players.size() + 1)) != null) {
            aiLogic = new AILogic(this, (String) MatchMakingAIDataInfo.aiDataBackup.get("" + (LudoGamePlayView.instance.players.size() + 1)));
            luckProfile = LuckProfileManager.findLuckProfile((String) MatchMakingAIDataInfo.aiDataCache.get("" + (LudoGamePlayView.instance.players.size() + 1)));
        } else {
            if (PlayerDataLudoGame.getWins() < dumbAiWinsThreshold) {

                aiLogic = new AILogic(this, "dumb");
                luckProfile = LuckProfileManager.findLuckProfile("AIUnlucky");
            } else {

                MatchMakingInfo countryInfo = MatchMakingLogic.pickRemoteInfo(LudoGamePlayView.instance.getPlayerCount());
                MatchMakingInfo amountInfo = MatchMakingEntryAmountLogic.pickRemoteInfo(LudoGamePlayView.instance.getPlayerCount());
                // Opponent strings have the form level_luck; the level before the first "_" is
                // ranked with difficultyLevel.
                String firstStr = countryInfo.pickOpponent();
                String secondStr = amountInfo.pickOpponent();
                String opponentKey = null;
                if (firstStr != null && secondStr != null) {
                    String[] first = firstStr.split("_");
                    String[] second = secondStr.split("_");
                    int firstRank = difficultyLevel(first[0]);
                    int secondRank = difficultyLevel(second[0]);
                    // Example: "easy_..." from country and "medium_..." from entry amount rank 2
                    // and 3, so the entry-amount info is used. If either pick is null, no key is
                    // chosen.
                    if (useEntryAmountMatch && secondRank >= firstRank) {
                        matchInfo = amountInfo;
                        opponentKey = secondStr;
                    } else {
                        matchInfo = countryInfo;
                        opponentKey = firstStr;
                    }
                }

                if (opponentKey != null) {
                    String[] parts = opponentKey.split("_");
                    aiLogic = new AILogic(this, parts[0]);
                    // A key without a luck part leaves luckProfile at its earlier value.
                    if (parts.length > 1) {
                        luckProfile = LuckProfileManager.findLuckProfile(parts[1]);
                    }
                } else {
                    // Without an opponent key, AILogic is built with a null level.
                    aiLogic = new AILogic(this, null);
                }
            }
        }
    }
}
