/*
 * Runs the settings screen for an online match, where the player picks the player count, match
 * type, game mode and entry stake. Each update recomputes totalCost from GameModeCosts and clamps
 * it to that setup's limits, and the same pass disables the plus and minus buttons at those
 * limits. A touch release is hit-tested against the popup skeleton first and then the main
 * skeleton, and it changes the shared PvpGameSettings and GameModeSettings state. Play, back, plus
 * and minus only start a one-shot animation, and their effect runs in
 * animationStateCompleteOfSkeleton once that animation completes. paint derives prizeCoins from
 * totalCost, and the play step reads that value. When coins are short, a dialog leads to a
 * rewarded ad, and onAdShown credits capped free coins.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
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
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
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
 * The game setting screen shown when player selects pvp game mode
 */
public class ScreenGameSettingPvp extends Screen implements AdEventListener {

    /**
     * Upper limit on the coins granted after a rewarded ad, used both in the dialog label and in
     * the credited amount.
     */
    public static int maxFreeCoinReward = 2000;
    //animations
    public static final int tutorialSettingAnimId = PlatformService.hashString("tutorialSetting"),
            quick4PIdleAnimId = PlatformService.hashString("4P_quick_idle"), fourPIdleAnimId = PlatformService.hashString("4P_idle"),
            fivePIdleAnimId = PlatformService.hashString("5P_idle"), sixPIdleAnimId = PlatformService.hashString("6P_idle"),
            plusPressAnimId = PlatformService.hashString("plusPress"), minusPressAnimId = PlatformService.hashString("minusPress"),
            playPressAnimId = PlatformService.hashString("playPress"), backPressAnimId = PlatformService.hashString("backPress"),
            classicEnterAnimId = PlatformService.hashString("classic_enter"), classicIdleAnimId = PlatformService.hashString("classic_idle"),
            classicExitAnimId = PlatformService.hashString("classic_exit"), quickEnterAnimId = PlatformService.hashString("quick_enter"),
            quickIdleAnimId = PlatformService.hashString("quick_idle"), quickExitAnimId = PlatformService.hashString("quick_exit");
    /**
     * Empty animation that keeps the hand and popup skeletons invisible until they are needed.
     */
    public static int blankAnimId = PlatformService.hashString("blank");
    /**
     * mainSkeleton holds the settings panel, backgroundSkeleton is a hand hint placed at the 2P
     * bone, and popupSkeleton is the mode info popup drawn on top.
     */
    public SpineSkeleton mainSkeleton, backgroundSkeleton, popupSkeleton;
    public CollisionSpine mainCollision, popupCollision;
    /**
     * Y of hudBone sampled in onEnter; update subtracts GameGDX.currentOffset from it every frame,
     * so the offset is never added twice.
     */
    public float boneBaseY;
    /**
     * Popup enter and idle animations for the current mode, refreshed every update by
     * updateModeAnimIds.
     */
    public int enterAnimId, idleAnimId;
    public Bone entryCostBone, winCostBone, totalCoinBone, minusBone, plusBone, hudBone, twoPlayerBone;
    /**
     * Stake shown on screen and passed to PvpGameSettings on play; recomputed every update and set
     * to 0 if the cost lookup throws.
     */
    public int totalCost;
    public GameFont nameFont;
    /**
     * extraPlayerCount counts plus and minus steps: a slab index, or a number of increments over
     * the base cost. lastPlayerCount starts at -999 so the first update in increment mode sees a
     * change and resets the steps to 0.
     */
    public int extraPlayerCount = 0, lastPlayerCount = -999;
    /**
     * Set only in paint, from totalCost times the winning multiplier.
     */
    public int prizeCoins;
    /**
     * Set in update from totalCost versus its min and max; they gate plus and minus taps and hide
     * those attachments.
     */
    public boolean plusDisabled, minusDisabled;
    /**
     * Id passed to the insufficient coins dialog and matched in onUserSelection.
     */
    public int insufficientCoinsRequestId = 10001;

    public ScreenGameSettingPvp(int id, GameView p) {
        super(id, p);
        this.name = "ScreenGameSettingsPvP";

        // The scale comes from BitmapCacher.scaleConfig as a string; a missing key gives null, and
        // Float.parseFloat(null) throws a NullPointerException here.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/gameSettings_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("gameSettingsPvpScale")));
        mainSkeleton = new SpineSkeleton(this, skeletonResources);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);

        // The hand skeleton resources are loaded before a SpineSkeleton is built on them.
        BitmapCacher.loadHandSkeleton();
        backgroundSkeleton = new SpineSkeleton(this, BitmapCacher.handSkeleton);
        backgroundSkeleton.setAnimation(ScreenGameSettingPvp.blankAnimId, true);

        skeletonResources = new SkeletonResources("Images/GUI/gameSettingsPopup_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("gameSettingsPvpPopupScale")));
        popupSkeleton = new SpineSkeleton(this, skeletonResources);
        popupCollision = new CollisionSpine(popupSkeleton.skeleton);
        popupSkeleton.setAnimation(ScreenGameSettingPvp.blankAnimId, true);

        // Gives the main skeleton an idle layout for the current player count before its bones are
        // looked up.
        refreshCountAnimation();

        entryCostBone = mainSkeleton.skeleton.findBone("entryCost");
        winCostBone = mainSkeleton.skeleton.findBone("winCost");
        totalCoinBone =  mainSkeleton.skeleton.findBone("totalCoin");
        minusBone = mainSkeleton.skeleton.findBone("minus");
        plusBone = mainSkeleton.skeleton.findBone("plus");
        hudBone = mainSkeleton.skeleton.findBone("hudBone");
        twoPlayerBone = mainSkeleton.skeleton.findBone("2P");
        // On an IOException the trace is printed and construction continues without nameFont.
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad callbacks other than onAdShown do nothing here.
     */
    public void onAdEvent(int id, String data) {

    }

    public void onAdMessage(String message) {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdShown() {
        // Shortfall between the stake and wallet balance 2, capped above at maxFreeCoinReward. For
        // example, a stake of 5000 with 1200 coins gives 3800, which is capped to 2000. The cap
        // only limits from above, so a balance above the stake gives a negative value.
        int freeCoins = (int) (totalCost - PlayerWallet.getBalance(2));
        freeCoins = (int)(Utility.minOf(freeCoins, maxFreeCoinReward));
        PlatformService.showOkDialogChecked("Congratulations","You got ~" + freeCoins + " free coins");
        // Credited to wallet index 1, the same balance the play check compares against.
        PlayerWallet.add(freeCoins, 1);
        //log
        ScoreManager.logCurrencySource("PvPInsufficientCoins", freeCoins, "NA", "NA");
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // Completion of a plus or minus press restores the idle layout for the player count.
        if (id == plusPressAnimId || id == minusPressAnimId) {
            playCountAnimation();
        } else if (id == backPressAnimId) {
            // The idle layout is restored before the view is told to change screen.
            playCountAnimation();
            gameView.showScreen(null, false);
        } else if (id == playPressAnimId) { // The click event to start game

            playCountAnimation();
            // A player with no wins and no losses is on the first match.
            if ((PlayerDataLudoGame.getWins() == 0) && (PlayerDataLudoGame.getLosses() == 0)) {
                //first match always for prize coins
                if(!GameGDX.instance.platformUtilities.isConnected()) {
                    GameModeSettings.PvpGameModes mode = GameModeSettings.getPvpGameMode();
                    int playerCount = PvpGameSettings.getPlayerCount();
                    PvpGameSettings.reset();
                    VsComputerGameSettings.reset();
                    VsComputerGameSettings.setPlayerCount(playerCount);//setting the players count
                    if(mode == GameModeSettings.PvpGameModes.quick){
                        GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.quick);
                    } else{
                        GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic);
                    }
                    Game.pushView(500);//switching to vs com when there is no internet connection
                    return;
                }
                // First online match has no entry cost but keeps the computed prize.
                PvpGameSettings.setEntryConfig(0, prizeCoins);
            } else {
                PvpGameSettings.setEntryConfig(totalCost, prizeCoins);
            }
            ScreenMatchMaking.setSnakesAndLaddersMode(false);
            // After the first-match branch this check still applies. A first-time player only
            // reaches it if the connection is up, so the dialog mostly affects returning players.
            if(!GameGDX.instance.platformUtilities.isConnected()) {
                PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
                playCountAnimation();
            } else if(totalCost > PlayerWallet.getBalance(1) && !Debug.debugMode && (PlayerDataLudoGame.getWins() != 0 || PlayerDataLudoGame.getLosses() != 0)) {
                int val = (int)Utility.minOf((int) (totalCost - PlayerWallet.getBalance(2)), maxFreeCoinReward);
                //ask ads call prompt
                PlatformService.showCheckboxDialog(insufficientCoinsRequestId, "Insufficient Coins", "Not enough coins to play match",new String[]{"^~" + Utility.formatCountNoDecimal("" + val)}, null);
            }
            else {
                ((LudoMenuView) gameView).onPlayClick();
            }
        } else if (id == enterAnimId) {
            // Popup enter finished: loop the idle for the same mode.
            popupSkeleton.setAnimation(idleAnimId, true);
        } else if (id == classicExitAnimId || id == quickExitAnimId) {
            // Popup exit finished: hide it with the blank animation.
            popupSkeleton.setAnimation(blankAnimId, true);
        }
    }

    @Override
    public void onEnter() {
        // Settings are reset and the mode forced to quick before the layout is chosen. The two
        // frame updates apply the animation pose before hudBone's Y is sampled as the base.
        // resetExtraCount then picks the starting slab.
        PvpGameSettings.reset();
        playCountAnimation();
        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.quick);
        mainSkeleton.updateFrame();
        mainSkeleton.updateFrame();
        boneBaseY = hudBone.getY();
        resetExtraCount();
    }

    public void refreshCountAnimation() {
        // Skips while a one-shot press animation plays so it is not cut off; the completion
        // handler restores the idle.
        if (mainSkeleton.currentAnimation == plusPressAnimId || mainSkeleton.currentAnimation == minusPressAnimId || mainSkeleton.currentAnimation == playPressAnimId || mainSkeleton.currentAnimation == backPressAnimId) {
            return;
        }
        playCountAnimation();
    }

    @Override
    public void update() {
        hudBone.setPosition(hudBone.getX(), boneBaseY - GameGDX.currentOffset);
        refreshCountAnimation();
        updateModeAnimIds();
        // Match types above 4 are invalid with 4 or fewer players, so they fall back to "1". A
        // non-numeric match type would make parseInt throw.
        if (PvpGameSettings.getPlayerCount() <= 4 && Integer.parseInt(PvpGameSettings.getMatchType()) > 4) {
            PvpGameSettings.setMatchType("1");
        }
        // The hand hint follows the 2P bone and loops only for new players who have not picked 2
        // players.
        backgroundSkeleton.skeleton.setPosition(twoPlayerBone.getWorldX(), twoPlayerBone.getWorldY());
        if ((PlayerDataLudoGame.getWins() == 0) && (PlayerDataLudoGame.getLosses() == 0) && PvpGameSettings.getPlayerCount() != 2) {
            if (backgroundSkeleton.currentAnimation != TutorialManagerLudoGame.idleAnim) {
                backgroundSkeleton.setAnimation(TutorialManagerLudoGame.idleAnim, true);
            }

        } else {
            if (backgroundSkeleton.currentAnimation != TutorialManagerLudoGame.blankAnim) {
                backgroundSkeleton.setAnimation(TutorialManagerLudoGame.blankAnim, true);
            }
        }

        // Both skeletons are centred and posed before their collisions update, so hit boxes match
        // this frame's pose.
        mainSkeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        mainSkeleton.updateFrame();
        mainCollision.update();

        popupSkeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        popupSkeleton.updateFrame();
        popupCollision.update();

        updatePlayerTicks();
        try {
            int min, max;
            // Two cost models. Without a slab table, cost is base plus steps times increment; for
            // example, base 100, increment 50 and 2 steps give 200. With a table, extraPlayerCount
            // indexes a slab directly.
            if (GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount())) {
                // In the increment model a change of player count drops the steps back to 0.
                if (PvpGameSettings.getPlayerCount() != lastPlayerCount) {
                    extraPlayerCount = 0;
                }
                lastPlayerCount = PvpGameSettings.getPlayerCount();

                totalCost = GameModeCosts.getCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount()) + (extraPlayerCount * GameModeCosts.getPlusIncrement(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount()));
                max = GameModeCosts.getMaxCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
                min = GameModeCosts.getMinCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            } else {
                totalCost = GameModeCosts.getEntryAmountSlab(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount(), extraPlayerCount);
                max = GameModeCosts.getMaxEntryAmount(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
                min = GameModeCosts.getMinEntryAmount(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            }
            // Flags come from the unclamped cost, then the cost is clamped. For example, with min
            // 100 and max 500, a cost of 550 disables plus and shows 500. extraPlayerCount itself
            // is not clamped.
            if (totalCost <= min) {
                minusDisabled = true;
                plusDisabled = false;
            } else if (totalCost >= max) {
                plusDisabled = true;
                minusDisabled = false;
            } else {
                plusDisabled = false;
                minusDisabled = false;
            }
            totalCost = (int) Utility.clamp(min, max, totalCost);
        } catch (Exception ex) {
            ex.printStackTrace();
            totalCost = 0;
        }
        // Hidden attachments come back only when a player count box is tapped.
        if (minusDisabled) {
            mainSkeleton.skeleton.setAttachment("minus", null);
        }
        if (plusDisabled) {
            mainSkeleton.skeleton.setAttachment("plus", null);
        }
        backgroundSkeleton.updateFrame();
    }

    /**
     * Walks the numbers 1 to 6, showing one match type tick and one player count tick. Player
     * count slots are touched only if the skeleton has them.
     */
    public void updatePlayerTicks() {
        // Makes the tick on the right symbol when we touch select the match type
        for (int i = 0; i < 6; i++) {
            if (("" + (i + 1)).equals(PvpGameSettings.getMatchType())) {
                mainSkeleton.skeleton.setAttachment("P" + PvpGameSettings.getMatchType() + "Tick", "P" + PvpGameSettings.getMatchType() + "Tick");
            } else {
                mainSkeleton.skeleton.setAttachment("P" + (i + 1) + "Tick", null);
            }
            // Shows the ticks near the number of player
            if (mainSkeleton.skeleton.findSlot((i + 1) + "P") != null) {
                if (("" + (i + 1)).equals(PvpGameSettings.getPlayerCountText())) {
                    mainSkeleton.skeleton.setAttachment(PvpGameSettings.getPlayerCountText() + "P", PvpGameSettings.getPlayerCountText() + "P");
                } else {
                    mainSkeleton.skeleton.setAttachment((i + 1) + "P", null);
                }
            }
        }
        // Only shows the tick on selected game mode
        if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.classic) {
            mainSkeleton.skeleton.setAttachment("classicTick", "classicTick");
            mainSkeleton.skeleton.setAttachment("quickTick", null);
        } else {
            mainSkeleton.skeleton.setAttachment("quickTick", "quickTick");
            mainSkeleton.skeleton.setAttachment("classicTick", null);
        }
    }

    public void resetExtraCount() {
        // Only the slab model picks an affordable starting slab; in the increment model the step
        // count is left unchanged.
        if (!GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount())) {
            extraPlayerCount = GameModeCosts.getAffordableSlabIndex(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
        }
    }

    public void updateModeAnimIds() {
        // Enter and idle ids are picked per mode, so the popup plays the classic or quick info.
        if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.classic) {
            enterAnimId = classicEnterAnimId;
            idleAnimId = classicIdleAnimId;
        } else {
            enterAnimId = quickEnterAnimId;
            idleAnimId = quickIdleAnimId;
        }
    }

    public void playCountAnimation() {
        // Counts 2 and 4 share one layout, or the tutorial layout for new players unless remote
        // config sets showAllOptions. Any other text leaves the animation unchanged.
        switch (PvpGameSettings.getPlayerCountText()) {
            case "2":
            case "4":
                if ((PlayerDataLudoGame.getWins() == 0) && (PlayerDataLudoGame.getLosses() == 0) && !RemoteConfigReader.showAllOptions) {
                    if (mainSkeleton.currentAnimation != tutorialSettingAnimId) {
                        mainSkeleton.setAnimation(tutorialSettingAnimId, true);
                    }
                } else {
                    if (mainSkeleton.currentAnimation != quick4PIdleAnimId) {
                        mainSkeleton.setAnimation(quick4PIdleAnimId, true);
                    }
                }
                break;
            case "5":
                if (mainSkeleton.currentAnimation != fivePIdleAnimId) {
                    mainSkeleton.setAnimation(fivePIdleAnimId, true);
                }
                break;
            case "6":
                if (mainSkeleton.currentAnimation != sixPIdleAnimId) {
                    mainSkeleton.setAnimation(sixPIdleAnimId, true);
                }
                break;
        }
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) { // Collision detection for the click

        // Popup boxes are tested first; "boundingbox" swallows taps inside the popup so they never
        // reach the panel beneath.
        switch (popupCollision.getCollidedBoxName(x, y)) {
            case "classic_box":
                Game.playClickSound();
                popupSkeleton.setAnimation(classicIdleAnimId, true);
                break;
            case "quick_box":
                Game.playClickSound();
                popupSkeleton.setAnimation(quickIdleAnimId, true);
                break;
            case "close_box":
                // Exit plays only if the matching idle is running, so a close during enter is
                // ignored.
                if (popupSkeleton.currentAnimation == classicIdleAnimId) {
                    popupSkeleton.setAnimation(classicExitAnimId, false);
                } else if (popupSkeleton.currentAnimation == quickIdleAnimId) {
                    popupSkeleton.setAnimation(quickExitAnimId, false);
                }
                break;
            case "boundingbox":
                break;
            default:
                // The same box name runs through three separate switches: player count, match
                // type, then buttons.
                String boxName = mainCollision.getCollidedBoxName(x, y);
                switch (boxName) {
                    case "2P_box":
                        // Re-show plus and minus, which update may have hidden, since the new
                        // count has new limits.
                        mainSkeleton.skeleton.setAttachment("minus", "minus");
                        mainSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(2);
                        resetExtraCount();
                        break;

                    case "4P_box":
                        mainSkeleton.skeleton.setAttachment("minus", "minus");
                        mainSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(4);
                        resetExtraCount();
                        break;
                    case "5P_box":
                        mainSkeleton.skeleton.setAttachment("minus", "minus");
                        mainSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(5);
                        resetExtraCount();
                        break;
                    case "6P_box":
                        mainSkeleton.skeleton.setAttachment("minus", "minus");
                        mainSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(6);
                        resetExtraCount();
                        break;
                }
                switch (boxName) {
                    // Only the P2 and P3 match types reset the stake step.
                    case "P1_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("1");
                        break;
                    case "P2_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("2");
                        resetExtraCount();
                        break;
                    case "P3_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("3");
                        resetExtraCount();
                        break;
                    case "P4_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("4");

                        break;
                    case "P5_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("5");
                        break;
                    case "P6_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("6");
                        break;
                }
                switch (boxName) {
                    case "play_box":
                        // Play and back only start their press animation here, and the guard stops
                        // a second tap restarting it; the action runs on completion.
                        if (mainSkeleton.currentAnimation != playPressAnimId) {
                            mainSkeleton.setAnimation(playPressAnimId, false);
                        }
                        break;
                    case "back_box":
                        if (mainSkeleton.currentAnimation != backPressAnimId) {
                            mainSkeleton.setAnimation(backPressAnimId, false);
                        }
                        break;
                    case "classic_box":
                        Game.playClickSound();
                        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.classic);
                        resetExtraCount();
                        break;
                    case "quick_box":
                        Game.playClickSound();
                        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.quick);
                        resetExtraCount();
                        break;
                    case "info_box":
                        Game.playClickSound();
                        // The popup opens with the enter animation of the mode chosen in the last
                        // update.
                        if (popupSkeleton.currentAnimation != enterAnimId) {
                            popupSkeleton.setAnimation(enterAnimId, false);
                        }
                        break;
                    case "plus_box":
                        // The flags come from the last update, and the next update clamps the new
                        // cost.
                        if (!plusDisabled) {
                            if (mainSkeleton.currentAnimation != plusPressAnimId) {
                                mainSkeleton.setAnimation(plusPressAnimId, false);
                            }
                            extraPlayerCount++;
                        }
                        break;
                    case "minus_box":
                        if (!minusDisabled) {
                            if (mainSkeleton.currentAnimation != minusPressAnimId) {
                                mainSkeleton.setAnimation(minusPressAnimId, false);
                            }
                            extraPlayerCount--;
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onUserSelection(int id, int result, String[] keys) {
        // Any result of this dialog starts the rewarded ad, with this screen receiving its events.
        if(id == insufficientCoinsRequestId) {
            //show ad
            Game.showRewardedAd("InsufficientCoinsLudo", this, "InsufficientCoins");
        }

    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void pointerMoved(int x, int y) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // Draw order is background, panel, cost texts, hand hint, then the popup on top.
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.backgroundBitmap, GameManager.worldWidth / 2f - BitmapCacher.backgroundBitmap.getWidth() / 2, GameManager.worldHeight / 2 - BitmapCacher.backgroundBitmap.getHeight() / 2);
        SpineSkeleton.render(spriteBatch, mainSkeleton.skeleton);
        mainCollision.paint(spriteBatch, Point.ZERO);
        nameFont.drawCenteredScaled(spriteBatch, Utility.formatCountNoDecimal("" + totalCost), entryCostBone.getWorldX(), entryCostBone.getWorldY(), entryCostBone.getWorldScaleX());
        // Shows wallet balance 1, truncated to a whole number.
        nameFont.drawCenteredScaled(spriteBatch, Utility.formatCountNoDecimal("" + (int) PlayerWallet.getBalance(1)), totalCoinBone.getWorldX(), totalCoinBone.getWorldY(), totalCoinBone.getWorldScaleX());
        try {
            // prizeCoins is the stake times the mode and count multiplier, truncated. For example,
            // 1000 times 1.8 gives 1800. On failure it becomes 0, and play uses that 0.
            float multitplier = GameModeCosts.getWinningMultiplier(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            prizeCoins = (int) (totalCost * multitplier);
            nameFont.drawCenteredScaled(spriteBatch, Utility.formatCountNoDecimal("" + prizeCoins), winCostBone.getWorldX(), winCostBone.getWorldY(), winCostBone.getWorldScaleX());
        } catch (Exception e) {
            prizeCoins = 0;
        }
        SpineSkeleton.render(spriteBatch, backgroundSkeleton.skeleton);

        // popup
        SpineSkeleton.render(spriteBatch, popupSkeleton.skeleton);
        popupCollision.paint(spriteBatch, Point.ZERO);
    }

    @Override
    public void deallocate() {

    }


}
