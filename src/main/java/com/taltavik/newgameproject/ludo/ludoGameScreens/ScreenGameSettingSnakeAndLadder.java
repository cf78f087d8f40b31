/*
 * Runs the snakes and ladders match setup screen, where the player picks a game mode, a player
 * count and an entry cost, then starts a match. Touches are resolved to collision box names in
 * pointerReleased, which change the mode, the count or the cost multiplier. Each update turns the
 * multiplier into a clamped cost through GameModeCosts and refreshes the ticks, the buttons and
 * the tutorial hand. Paint draws the cost, the wallet balance and the winnings, and stores the
 * winnings in totalWin. Play and back presses only start an animation, and their action runs when
 * that animation completes.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

/**
 * Also acts as the ad listener, so that a rewarded ad can grant the coins missing for an online
 * match.
 */
public class ScreenGameSettingSnakeAndLadder extends Screen implements AdEventListener {
    /**
     * Animation ids are hashes of the skeleton's animation names, so they can be compared with
     * currentAnimation and with completed animation ids.
     */
    final public static int idleAnim = PlatformService.hashString("idle");
    final public static int idlePnPAnim = PlatformService.hashString("idlePnP");
    final public static int plusPressAnim = PlatformService.hashString("plusPress");
    final public static int minusPressAnim = PlatformService.hashString("minusPress");
    final public static int playPressAnim = PlatformService.hashString("playPress");
    final public static int backPressAnim = PlatformService.hashString("backPress");
    public static int blankAnim;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone entryCostBone;
    public Bone winCostBone;
    public Bone totalCoinBone;
    public Bone twoPBone;
    public GameFont font;
    public final SpineSkeleton tutorialSkeleton;
    /**
     * In step mode this is the number of cost increments above the base cost; in slab mode it is
     * an index into the entry amount table.
     */
    public int multiplier = 0;
    public int cost, totalWin;
    /**
     * Set by update from the unclamped cost; pointerReleased reads them to ignore plus or minus at
     * a bound.
     */
    public boolean atMinimum, atMaximum;
    public int playerCount;
    /**
     * The starting value can never equal a real player count, so the step-mode check in update
     * treats its first pass as a change of count.
     */
    public int lastPlayerCount = -999;
    /**
     * onUserSelection compares the dialog id against this to tell the insufficient coins dialog
     * apart.
     */
    public int insufficientCoinsDialogId = 10001;

    static {
        blankAnim = PlatformService.hashString("blank");
    }

    public ScreenGameSettingSnakeAndLadder(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenGameSettingsSnL";
        // The skeleton scale is read from BitmapCacher.scaleConfig, cast to String and parsed as a
        // float.
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/snakeNLadderSettings_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("gameSettingsPvpScale"))));
        collision = new CollisionSpine(skeleton.skeleton);
        // These bones anchor the texts drawn in paint; twoPBone also places the tutorial hand.
        entryCostBone = skeleton.skeleton.findBone("entryCost");
        winCostBone = skeleton.skeleton.findBone("winCost");
        totalCoinBone = skeleton.skeleton.findBone("totalCoin");
        twoPBone = skeleton.skeleton.findBone("2P");

        try {
            // keep the font out of the dispose lists while it is created
            boolean temp = ListsToDisposeLists.addToDisposeList;
            ListsToDisposeLists.addToDisposeList = false;
            font = new GameFont("fonts/ludo/nameFont/fonts");
            // The earlier flag value is restored, so that later resources follow the usual dispose
            // setting again.
            ListsToDisposeLists.addToDisposeList = temp;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The shared hand skeleton must be loaded before the tutorial skeleton is built from it.
        BitmapCacher.loadHandSkeleton();
        tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.handSkeleton);
        // The hand starts blank; update decides each frame whether it is shown.
        tutorialSkeleton.setAnimation(blankAnim, true);
    }

    /**
     * Clears all three mode ticks and both count markers, then shows only the marker for the
     * current count; with playerCount 4 only "4P" stays. Update adds the current mode tick back
     * afterwards.
     */
    private void hideModeTicks() {
        skeleton.skeleton.setAttachment("playOnlineTick", null);
        skeleton.skeleton.setAttachment("vsComputerTick", null);
        skeleton.skeleton.setAttachment("playOfflineTick", null);
        skeleton.skeleton.setAttachment("2P", null);
        skeleton.skeleton.setAttachment("4P", null);
        skeleton.skeleton.setAttachment(playerCount + "P", playerCount + "P");
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String data = collision.getCollidedBoxName(x, y);
        // Three separate switches test the same name; a box name matches a case in at most one of
        // them.
        switch (data) {
            case "playOnline_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.pvp);
                selectModeAnim();
                // Changing the mode can move the cost to the affordable slab, when a slab table
                // exists for this count.
                loadModeCost();
                break;
            case "vsComputer_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.vsComputer);
                selectModeAnim();
                loadModeCost();
                break;
            case "playOfflineTick_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.passNPlay);
                selectModeAnim();
                loadModeCost();
                break;
        }
        switch (data) {
            case "2P_box":
                Game.playClickSound();
                // Choosing a count shows plus and minus again; update hides either one again if
                // the cost sits at that bound.
                skeleton.skeleton.setAttachment("minus", "minus");
                skeleton.skeleton.setAttachment("plus", "plus");
                // The multiplier is not touched here; in step mode the next update resets it to 0
                // because the count changed.
                playerCount = 2;
                break;
            case "4P_box":
                Game.playClickSound();
                skeleton.skeleton.setAttachment("minus", "minus");
                skeleton.skeleton.setAttachment("plus", "plus");
                playerCount = 4;
                break;
        }
        switch (data) {
            case "plus_box":
                // The flag comes from the last update, and update also clamps cost, so the
                // multiplier can pass a bound while the shown cost cannot.
                if (!atMaximum) {
                    // The press animation is restarted only if it is not already playing; its
                    // completion brings back the idle animation.
                    if (skeleton.currentAnimation != plusPressAnim) skeleton.setAnimation(plusPressAnim, false);
                    multiplier++;
                }
                break;
            case "minus_box":
                if (!atMinimum) {
                    if (skeleton.currentAnimation != minusPressAnim) skeleton.setAnimation(minusPressAnim, false);
                    multiplier--;
                }
                break;
            case "play_box":
                // Play and back only start their animation; the action runs in
                // animationStateCompleteOfSkeleton.
                if (skeleton.currentAnimation != playPressAnim) skeleton.setAnimation(playPressAnim, false);
                break;
            case "back_box":
                if (skeleton.currentAnimation != backPressAnim) skeleton.setAnimation(backPressAnim, false);
                break;
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void update() {
        // The skeleton is placed each frame at half of GameManager.worldWidth and worldHeight, the
        // same point paint centres the background on.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        skeleton.updateFrame();
        collision.update();

        // Ticks are cleared first so that, after the mode check below, just the current mode shows
        // a tick.
        hideModeTicks();
        int maxValue, minValue;
        // Example in step mode: base cost 100, increment 50 and multiplier 2 give a cost of 200.
        if (GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount)) {
            // step based cost: base cost plus a step per multiplier, reset when the player count changes
            if (playerCount != lastPlayerCount) multiplier = 0;
            lastPlayerCount = playerCount;
            cost = GameModeCosts.getCost(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount) + (multiplier * GameModeCosts.getPlusIncrement(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount));
            maxValue = GameModeCosts.getMaxCost(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
            minValue = GameModeCosts.getMinCost(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
        } else {
            // table based cost: the multiplier is an index into the cost table
            cost = GameModeCosts.getEntryAmountSlab(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount, multiplier);
            maxValue = GameModeCosts.getMaxEntryAmount(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
            minValue = GameModeCosts.getMinEntryAmount(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
        }
        // Minimum is checked first, so when minValue equals maxValue only atMinimum is set. With
        // min 100, max 500 and a cost of 550, atMaximum is set and the cost is clamped to 500.
        if (cost <= minValue) {
            atMinimum = true;
            atMaximum = false;
        } else if (cost >= maxValue) {
            atMaximum = true;
            atMinimum = false;
        } else {
            atMinimum = false;
            atMaximum = false;
        }
        cost = (int) Utility.clamp(minValue, maxValue, cost);

        // The hand follows the 2P bone, whose world position the skeleton updated earlier in this
        // frame.
        tutorialSkeleton.skeleton.setPosition(twoPBone.getWorldX(), twoPBone.getWorldY());
        // The hand plays its idle animation only while no snakes and ladders wins or losses are
        // recorded and the count is not 2; otherwise it plays blank.
        if (PlayerDataLudoGame.getWinsSnL() == 0 && PlayerDataLudoGame.getLossesSnL() == 0 && playerCount!=2) {
            if (tutorialSkeleton.currentAnimation != TutorialManagerLudoGame.idleAnim)
                tutorialSkeleton.setAnimation(TutorialManagerLudoGame.idleAnim, true);
        } else {
            if (tutorialSkeleton.currentAnimation != TutorialManagerLudoGame.blankAnim)
                tutorialSkeleton.setAnimation(TutorialManagerLudoGame.blankAnim, true);
        }
        tutorialSkeleton.updateFrame();

        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
            skeleton.skeleton.setAttachment("playOnlineTick", "playOnlineTick");
        else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay)
            skeleton.skeleton.setAttachment("playOfflineTick", "playOfflineTick");
        else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer)
            skeleton.skeleton.setAttachment("vsComputerTick", "vsComputerTick");

        // Hiding a button at a bound keeps it hidden until a count selection shows it again.
        if (atMinimum) skeleton.skeleton.setAttachment("minus", null);
        if (atMaximum) skeleton.skeleton.setAttachment("plus", null);
    }

    @Override
    public void onUserSelection(int id, int buttonPressed, String[] values) {
        // Any button of the insufficient coins dialog starts the rewarded ad, with this screen as
        // the listener.
        if (id == insufficientCoinsDialogId) {
            Game.showRewardedAd("InsufficientCoinsSNL", this, "InsufficientCoins");
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAdShown() {
        // grant the missing coins, capped at the free coin reward
        int rewardCoins = (int) Utility.minOf((int) (cost - PlayerWallet.getBalance(2)), ScreenGameSettingPvp.maxFreeCoinReward);
        PlatformService.showOkDialogChecked("Congratulations", "You got ~" + rewardCoins + " free coins");
        PlayerWallet.add(rewardCoins, 1);
        ScoreManager.logCurrencySource("PvPInsufficientCoins", rewardCoins, "NA", "NA");
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        // Plus and minus presses only need to return the skeleton to the mode's idle animation.
        if (animId == plusPressAnim || animId == minusPressAnim) {
            selectModeAnim();
        } else if (animId == backPressAnim) {
            selectModeAnim();
            // Leaves the screen after restoring the idle animation.
            gameView.showScreen(null, false);
        } else if (animId == playPressAnim) {
            selectModeAnim();
            // Online settings, including cost and the totalWin stored by the last paint, are
            // written before the connection and coin checks.
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                PvpGameSettings.setPlayerCount(playerCount);
                PassNPlayGameSettings.reset();
                VsComputerGameSettings.reset();
                PvpGameSettings.setEntryConfig(cost, totalWin);
                ScreenMatchMaking.setSnakesAndLaddersMode(true);
                // With no connection a dialog is shown and the idle animation is restored.
                if (!GameGDX.instance.platformUtilities.isConnected()) {
                    PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
                    selectModeAnim();
                } else if (cost <= PlayerWallet.getBalance(1) || Debug.debugMode) {
                    ((LudoMenuView) gameView).showMatchMaking();
                } else {
                    // The offer shown in the dialog is the same capped shortfall that onAdShown
                    // later grants.
                    float rewardCoins = Utility.minOf((int) (cost - PlayerWallet.getBalance(2)), ScreenGameSettingPvp.maxFreeCoinReward);
                    PlatformService.showCheckboxDialog(insufficientCoinsDialogId, "Insufficient Coins", "Not enough coins to play match", new String[]{"^~" + ((int) rewardCoins)}, null);
                }
            } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
                PassNPlayGameSettings.setPlayerCount(playerCount);
                PvpGameSettings.reset();
                VsComputerGameSettings.reset();
                // Both offline modes open the same view once their settings are stored and the
                // other modes are reset.
                Game.pushView(533);
            } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                VsComputerGameSettings.setPlayerCount(playerCount);
                PassNPlayGameSettings.reset();
                PvpGameSettings.reset();
                Game.pushView(533);
            }
        }
    }

    @Override
    public void onEnter() {
        // Each entry starts from 2 players, online mode and multiplier 0; loadModeCost may then
        // replace the multiplier with a slab index.
        this.multiplier = 0;
        this.playerCount = 2;
        PvpGameSettings.reset();
        PassNPlayGameSettings.reset();
        VsComputerGameSettings.reset();
        GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.pvp);
        selectModeAnim();
        loadModeCost();
    }

    private void loadModeCost() {
        // Only slab mode changes the multiplier here; step mode keeps it as it is.
        if (!GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount)) {
            multiplier = GameModeCosts.getAffordableSlabIndex(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
        }
    }

    /**
     * Online mode uses the idle animation and every other mode uses idlePnP; this also ends any
     * press animation.
     */
    private void selectModeAnim() {
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            skeleton.setAnimation(idleAnim, true);
        } else {
            skeleton.setAnimation(idlePnPAnim, true);
        }
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The background is centred on the same point the skeleton is placed at.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.backgroundBitmap,
                (GameManager.worldWidth / 2.0f) - BitmapCacher.backgroundBitmap.getWidth() / 2, (GameManager.worldHeight / 2) - BitmapCacher.backgroundBitmap.getHeight() / 2);
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        // The collision shapes are painted at offset zero, matching the skeleton's own
        // coordinates.
        collision.paint(polygonSpriteBatch, Point.ZERO);
        Bone temp = entryCostBone;
        font.draw(polygonSpriteBatch, Utility.formatCountString("" + cost + ""), temp.getWorldX(), temp.getWorldY(), temp.getWorldScaleX());
        temp = totalCoinBone;
        font.draw(polygonSpriteBatch, Utility.formatCountString("" + (int) PlayerWallet.getBalance(1) + ""), temp.getWorldX(), temp.getWorldY(), temp.getWorldScaleX());
        temp = winCostBone;
        // This local multiplier hides the field and holds the winning ratio for this count.
        float multiplier = GameModeCosts.getWinningMultiplier(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
        // totalWin is set only here, truncated: a cost of 100 and a ratio of 1.8 give 180. The
        // play press reads this stored value.
        totalWin = (int) (cost * multiplier);
        font.draw(polygonSpriteBatch, Utility.formatCountString("" + totalWin + ""), temp.getWorldX(), temp.getWorldY(), temp.getWorldScaleX());
        // The hand is drawn last, so it appears above the skeleton and the texts.
        SpineSkeleton.render(polygonSpriteBatch, tutorialSkeleton.skeleton);
    }

    @Override
    public void deallocate() {

    }
}
