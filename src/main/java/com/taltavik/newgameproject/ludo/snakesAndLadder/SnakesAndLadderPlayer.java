/*
 * Models one seat in a Snakes and Ladders match. A seat owns its board token, a turn timer and a
 * roll-delay timer, a pool of dice outcome slots, and its template and emoji message widgets. The
 * constructor reads the game mode to decide whether the seat is local or driven by AIData. It then
 * builds the dice pool from either the saved streak or a random streak. The game view calls
 * updatePlayer each frame to advance the token, fire the timers and animate messages, and
 * paintSpinner and paintMessages draw the avatar countdown ring and the messages. startTurn and
 * endTurn bracket every turn and reset the warning sound and the ring.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.AIMessageProfile;
import com.taltavik.newgameproject.ludo.AIMessageProfileManager;
import com.taltavik.newgameproject.ludo.DiceNumberGenerator;
import com.taltavik.newgameproject.ludo.EmojiMessage;
import com.taltavik.newgameproject.ludo.LudoColour;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.TemplateMessage;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.matchmaking.SnakeAndLadderMatchMakingInfo;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingLogic;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class SnakesAndLadderPlayer {

    /**
     * Marker values stored in the dice pool. They are 10 for a snake bite, 11 for a ladder and 12
     * for a random slot, all outside the 1 to 6 face range.
     */
    public static int snakeSlot = 10;
    public static int ladderSlot = 11;
    public static int randomSlot = 12;

    public int playerIndex;
    public LudoColour colour;

    public SnakesAndLadderToken token;
    public int tileIndex;

    public boolean isLocalPlayer;
    public AIData aiData;
    public AIMessageProfile messageProfile;
    public boolean slowMessageSent;

    /**
     * Percent chance that an AI reply goes out as an emoji instead of a template message. It is
     * compared against a roll from randomIntInRange(0, 101).
     */
    public static int messageEmojiChance = 50;

    public int rank;

    public boolean turnOver;

    public Timer turnTimer;
    public Timer rollDelayTimer;
    /**
     * Holds -1 when the low-time warning loop has not started this turn. updatePlayer stores the
     * returned sound id here, so the loop starts only once per turn.
     */
    public long loopSoundId;

    public final GamePlayStatusIconSnakesAndLadder statusIcon;
    public final TemplateMessage templateMessage;
    public final EmojiMessage emojiMessage;
    public Timer enterTimer;

    public NumberPool dicePool;
    public int diceNumber;
    public int ladderCount, snakeBiteCount;

    public float rotation;
    public int red, green, blue, alpha;

    public boolean canMove;

    public int moveCount;

    /**
     * The index i is 1-based, because playerIndex - 1 indexes the view's vfxBones, messageBones
     * and emojiBones. In pvp and vsComputer modes, seats above 1 become AI, and setupAI already
     * builds their pool; the isLocalPlayer checks stop a second build. In any other mode every
     * seat gets a pool from a random streak here.
     */
    public SnakesAndLadderPlayer(int i) {
        playerIndex = i;
        colour = LudoColour.getColour(playerIndex);
        token = new SnakesAndLadderToken(this, (SnakesAndLadderTile) SnakesAndLaddersGamePlayView.instance.tiles.get(0));
        turnTimer = new Timer(20.0f);
        isLocalPlayer = true;
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            if (playerIndex > 1) {
                setupAI();
            }
            if (isLocalPlayer) {
                buildDicePool(PlayerDataLudoGame.getStreakSnL());
            }
        } else {
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                if (playerIndex > 1) {
                    setupAI();
                }
                if (isLocalPlayer) {
                    buildDicePool(PlayerDataLudoGame.getStreakSnL());
                }
            } else {
                buildDicePool(PlatformService.randomIntInRange(1, 10));
            }
        }
        statusIcon = new GamePlayStatusIconSnakesAndLadder(this, SnakesAndLaddersGamePlayView.instance.vfxBones[playerIndex - 1]);
        templateMessage = new TemplateMessage();
        emojiMessage = new EmojiMessage();

        // Flags are loaded only in pvp, using the AI's country for remote seats and the saved
        // country for the local one.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            if (!isLocalPlayer) {
                BitmapCacher.loadFlag(aiData.getCountry());
            } else {
                BitmapCacher.loadFlag(PlayerDataLudoGame.getCountry());
            }
        }
        // Sets the starting dice face shown before the first roll; resetPlayer draws it again.
        diceNumber = DiceNumberGenerator.shortRange.nextValue();
    }

    /**
     * Maps the spinner angle to an RGB tint, with each safeLerp call pairing an angle bound with a
     * channel value. The result is green at 360, yellow at 180 and red at 0. Example: an angle of
     * 270 gives red 127, green 255 and blue 0.
     */
    public void updateTint(float turnPercent){

        if (turnPercent >= 180) {
            red = (int) Utility.safeLerp(360, 0, turnPercent, 180, 255);
            green = (int) Utility.safeLerp(360, 255, turnPercent, 180, 255);
            blue = (int) Utility.safeLerp(360, 0, turnPercent, 180, 0);
        } else {
            red = (int) Utility.safeLerp(180, 255, turnPercent, 0, 255);
            green = (int) Utility.safeLerp(180, 255, turnPercent, 0, 0);
            blue = (int) Utility.safeLerp(180, 0, turnPercent, 0, 0);
        }
        alpha = 255;
    }

    // Fills the pool with ladder, snake and random slots in the amounts given by the match making info
    public final void buildDicePool(int streak){
        SnakeAndLadderMatchMakingInfo data = SnakesAndLadderMatchMakingLogic.getMatchInfo(streak);
        if (data == null) {
            return;
        }
        snakeBiteCount = isLocalPlayer ? data.playerBiteProbability.nextValue() : data.aiBiteProbability.nextValue();
        ladderCount = isLocalPlayer ? data.playerLadderProbability.nextValue() : data.aiLadderProbability.nextValue();
        int randomCount = isLocalPlayer ? data.playerRandomProbability.nextValue() : data.aiRandomProbability.nextValue();
        Integer[] testIntegers = new Integer[ladderCount + snakeBiteCount + randomCount];
        for (int i = 0; i < ladderCount; i++) {
            testIntegers[i] = ladderSlot;
        }
        for (int i = ladderCount; i < ladderCount + snakeBiteCount; i++) {
            testIntegers[i] = snakeSlot;
        }
        for (int i = ladderCount + snakeBiteCount; i < ladderCount + snakeBiteCount + randomCount; i++) {
            testIntegers[i] = randomSlot;
        }
        dicePool = new NumberPool<>(testIntegers);
    }

    public void paintSpinner(PolygonSpriteBatch polygonSpriteBatch, Bitmap avatarFillBitmap, Bone vfxBone) {

        // The target angle is the remaining share of the turn in degrees, so halfway through a
        // turn it is 180. rotation closes 10% of the gap on each call, so the ring shrinks
        // smoothly and refills gradually after endTurn sets it to 360.
        float turnPercent = (1 - turnTimer.getElapsedFrames() / turnTimer.getDuration()) * 360;
        rotation = Utility.lerp(rotation, turnPercent, 0.1f);
        updateTint(rotation);

        // An exception from the tinted fill is printed and swallowed, so the white full-circle
        // cover below is still drawn on top.
        try {
            Bitmap.drawRadialFill(polygonSpriteBatch, avatarFillBitmap, ((int) (vfxBone.getWorldX() - (avatarFillBitmap.getWidth() / 2.0f))), ((int) (vfxBone.getWorldY() - (avatarFillBitmap.getHeight() / 2.0f))), rotation, 90, vfxBone.getWorldScaleX(), vfxBone.getWorldScaleY(), red, green, blue, 255);
        } catch (Exception e) {
            e.printStackTrace();
            Debug.print("");
        }

        Bitmap avatarFillCoverBitmap = BitmapCacher.avatarFillCoverBitmap;
        Bitmap.drawRadialFill(polygonSpriteBatch, avatarFillCoverBitmap, ((int) (vfxBone.getWorldX() - (avatarFillCoverBitmap.getWidth() / 2.0f))), ((int) (vfxBone.getWorldY() - (avatarFillCoverBitmap.getHeight() / 2.0f))), 360, 90, vfxBone.getWorldScaleX(), vfxBone.getWorldScaleY(), 255, 255, 255, 255);

    }

    /**
     * Returns the sentinel -999 when no dice pool was built.
     */
    public int nextDiceValue() {
        if (dicePool != null) {
            return (int) dicePool.getNext();
        }
        return -999;
    }

    public int getRank() {
        return rank;
    }

    /**
     * The -999 sentinel passes through unchanged. Otherwise the method adds token.delay, which
     * stays 0 until the token finishes and then becomes a multiple of 100.
     */
    public int getTileIndex() {
        if (tileIndex == -999) {
            return -999;
        }
        return tileIndex + token.delay;
    }

    /**
     * Always false for this game.
     */
    public boolean isWaiting() {
        return false;
    }

    /** Snakes and Ladders seats never leave a game. */
    public boolean hasLeft() {
        return false;
    }

    /**
     * Marks the seat as non-local and gives it an identity and a dice pool according to the mode.
     * In pvp, a player with no recorded wins or losses gets the "highlyVocal" profile. Otherwise a
     * profile is picked by player count and its sentCount is raised. Only pvp assigns a
     * messageProfile, so AI seats in other modes never send AI messages. The 4 to 7 second enter
     * timer later makes updatePlayer send the "enter" message.
     */
    public final void setupAI() {

        isLocalPlayer = false;

        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            //AI Message profile
            if (PlayerDataLudoGame.getWinsSnL() == 0 && PlayerDataLudoGame.getLossesSnL() == 0) {
                messageProfile = AIMessageProfileManager.getProfile("highlyVocal");
            } else {
                messageProfile = AIMessageProfileManager.pickProfile(SnakesAndLaddersGamePlayView.instance.getPlayerCount());
                if (messageProfile != null) {
                    messageProfile.sentCount++;
                }
            }

            aiData = MatchMakingAIDataInfo.getAIData(playerIndex);
            if (aiData == null) {
                aiData = new AIData();
            }

            buildDicePool(PlayerDataLudoGame.getStreakSnL());

        } else {

            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                aiData = new AIData("Bot" + playerIndex, "P" + playerIndex);
                buildDicePool(PlayerDataLudoGame.getStreakSnL());
            } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
                aiData = new AIData(PassNPlayGameSettings.getDefaultPlayerName(playerIndex), "P" + playerIndex);
                buildDicePool(PlatformService.randomIntInRange(1, 10));
            }
        }

        enterTimer = new Timer(PlatformService.randomIntInRange(4, 7));
        enterTimer.start();

        // An AI at level 1 gets its level rolled again.
        if (aiData.getLevel() == 1) {
            aiData.rollLevel();
        }

    }

    public void clearSlowMessageFlag() {
        slowMessageSent = false;
    }

    public boolean isTurnOver() {
        return turnOver;
    }

    /**
     * Returns true once the whole-seconds count exceeds 60% of the duration. With the 20-second
     * timer, 13 gives 0.65 and passes, while 12 gives exactly 0.6 and does not. updatePlayer uses
     * this to trigger the "slow" message.
     */
    public final boolean isTurnPastThreshold() {
        float ratio = turnTimer.getWholeSeconds() / turnTimer.getDurationSeconds();
        return ratio > 0.6f;
    }

    /**
     * Gives an AI seat a chance to react to another seat's message. pendingCount is a static
     * shared by all TemplateMessage instances, so reactions are dropped while two or more are
     * pending. Local seats and seats without a profile ignore the call. Otherwise a roll from 0 to
     * 101 must fall below the profile's response probability, and messageEmojiChance then chooses
     * between emoji and template.
     */
    public final void sendRandomMessage(String testMessage, SnakesAndLadderPlayer receiver) {
        if (TemplateMessage.pendingCount >= 2) {
            return;
        }
        if (testMessage != null && !isLocalPlayer && messageProfile != null) {
            int testRandom = PlatformService.randomIntInRange(0, 101);
            if (testRandom < messageProfile.getResponseProbability()) {
                if (PlatformService.randomIntInRange(0, 101) < messageEmojiChance) {
                    emojiMessage.queueSnakesTemplate(testMessage, receiver);
                } else {
                    templateMessage.queueTemplate(testMessage);
                }
            }
        }
    }

    public void sendEmoji(SnakesAndLadderPlayer receiver) {
        emojiMessage.showForSnakesPlayer(receiver);
    }

    public void showTemplate() {
        templateMessage.playEnter();
    }

    public void paintMessages(PolygonSpriteBatch polygonSpriteBatch) {
        statusIcon.drawIcon(polygonSpriteBatch);
        templateMessage.drawPanel(polygonSpriteBatch);
        emojiMessage.render(polygonSpriteBatch);
    }

    public void moveToken(int diceRollResult) {
        token.handleDiceRoll(diceRollResult);
    }

    /**
     * When this seat taps a template or an emoji, every other seat gets a chance to react. For
     * templates each receiver is passed itself. For emojis this sender is passed, so an emoji
     * reply targets the one who sent it.
     */
    public void handleTouch(int pointerX, int pointerY) {
        if (templateMessage.handleTouch(pointerX, pointerY)) {
            ArrayList<SnakesAndLadderPlayer> players = SnakesAndLaddersGamePlayView.instance.players;
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).playerIndex != playerIndex) {
                    players.get(i).sendRandomMessage(templateMessage.getCurrentMessage(), players.get(i));
                }
            }
        }

        if (emojiMessage.onTouch(pointerX, pointerY)) {
            ArrayList<SnakesAndLadderPlayer> players = SnakesAndLaddersGamePlayView.instance.players;
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).playerIndex != playerIndex) {
                    players.get(i).sendRandomMessage(emojiMessage.getMessageName(), this);
                }
            }
        }
    }

    public boolean isOnFinalTile() {
        return token.currentTile.isFinalTile;
    }

    /**
     * Restores per-match state: the token goes back to its start tile, tileIndex becomes 0 and a
     * new starting face is drawn. Rank, the dice pool and the AI data are left as they were.
     */
    public void resetPlayer() {
        moveCount = 0;
        diceNumber = DiceNumberGenerator.shortRange.nextValue();
        tileIndex = 0;
        turnOver = false;
        token.reset();
        templateMessage.reset();
        emojiMessage.resetMessage();
        statusIcon.reset();
    }

    /**
     * A delay of -1 picks the default: 0.2 s in vsComputer, otherwise a random 0.5 to 1 s. When
     * the timer ticks, updatePlayer stops it and asks the view to roll.
     */
    public void startTurnTimer(int delay) {
        if (delay != -1) {
            rollDelayTimer = new Timer(delay);
        } else {
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                rollDelayTimer = new Timer(0.2f);
            } else {
                rollDelayTimer = new Timer(PlatformService.randomFloatInRange(0.5f, 1));
            }
        }
        rollDelayTimer.start();
    }

    public void setTurnOver(boolean over) {
        turnOver = over;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Sends the profile's line for the given event key, and does nothing without a profile or
     * without lines for that key. A null receiver array skips the emoji branch, so "enter" always
     * goes out as a template. Otherwise an emoji targets a randomly chosen receiver.
     */
    public void sendAIMessage(String testMessage, SnakesAndLadderPlayer... receiver) {
        if (messageProfile != null) {
            if (messageProfile.hasMessages(testMessage)) {
                if (PlatformService.randomIntInRange(0, 101) < messageEmojiChance && receiver != null) {
                    emojiMessage.queueSnakesPlayerMessage(messageProfile.getMessage(testMessage), receiver[PlatformService.randomIntInRange(0, receiver.length)]);
                } else {
                    templateMessage.queueMessage(messageProfile.getMessage(testMessage));
                }
            }
        }
    }

    /**
     * Stops any leftover warning loop (sound 340) and sets loopSoundId to -1, so updatePlayer can
     * start the loop again near the end of this turn.
     */
    public void startTurn() {
        SoundManager.stopSound(340);
        if (token.isOnBoard) {
            token.playSelectedAnimation();
        }
        turnTimer.start();
        loopSoundId = -1;
    }

    /**
     * Setting rotation to 360 fills the ring completely, ready for the next turn.
     */
    public void endTurn() {
        SoundManager.stopSound(340);
        token.playIdleAnimation();
        rotation = 360;
        turnTimer.stop();
        loopSoundId = -1;
    }

    public void updatePlayer() {

        // The -999 sentinel is kept; any other value is refreshed from the token's square plus its
        // finish delay.
        if (tileIndex != -999) {
            tileIndex = token.currentTile.number + token.delay;
        }
        token.update();
        statusIcon.update();

        // When the turn timer expires, the turn is forced. If nothing has been rolled (rollResult
        // is -999), the view rolls. If a result exists and the dice have stopped, the token moves
        // by it. The turn then ends, and any pending roll delay is stopped so it cannot roll a
        // second time.
        if (turnTimer.tick()) {
            turnOver = true;
            if (SnakesAndLaddersGamePlayView.instance.dice.rollResult == -999) {
                SnakesAndLaddersGamePlayView.instance.rollIfReady();
            } else if (!SnakesAndLaddersGamePlayView.instance.dice.isRolling()) {
                moveToken(SnakesAndLaddersGamePlayView.instance.dice.rollResult);
            }
            endTurn();
            if (rollDelayTimer != null) {
                rollDelayTimer.stop();
            }
        }
        if (rollDelayTimer != null && rollDelayTimer.tick()) {
            rollDelayTimer.stop();
            SnakesAndLaddersGamePlayView.instance.rollIfReady();
        }

        // The warning loop plays only for the local seat, once per turn, when 5 seconds or fewer
        // remain.
        if (turnTimer.getRemainingSeconds() <= 5 && loopSoundId == -1 && isLocalPlayer) {
            loopSoundId = SoundManager.playSound(340, 1.0f, true);
        }

        // Messages follow their bone only while showing or animating; otherwise they are updated
        // with null.
        if (templateMessage.isShowing()) {
            templateMessage.update(SnakesAndLaddersGamePlayView.instance.messageBones[playerIndex - 1]);
        } else {
            templateMessage.update(null);
        }

        if (emojiMessage.isAnimating()) {
            emojiMessage.update(SnakesAndLaddersGamePlayView.instance.emojiBones[playerIndex - 1]);
        } else {
            emojiMessage.update(null);
        }

        //Slow message
        if (!slowMessageSent) {
            SnakesAndLadderPlayer currentPlayer = (SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex);
            if (currentPlayer.playerIndex != playerIndex) {
                if (currentPlayer.isTurnPastThreshold()) {
                    slowMessageSent = true;
                    sendAIMessage("slow", currentPlayer);
                }
            }
        }

        // The enter timer is one-shot: it is stopped on its first tick and sends "enter" with no
        // receivers.
        if (enterTimer != null) {
            if (enterTimer.tick()) {
                enterTimer.stop();
                sendAIMessage("enter", (SnakesAndLadderPlayer[]) null);
            }
        }
    }
}
