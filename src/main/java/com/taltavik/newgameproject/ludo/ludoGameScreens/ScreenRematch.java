/*
 * Shows the end-of-match panel for a Ludo or Snakes and Ladders game. A single Spine skeleton
 * drives the panel, and its current animation acts as the screen's state. A tap on a named
 * collision box only starts a press animation. animationStateCompleteOfSkeleton then acts when
 * that animation finishes: it chains to the opponent's answer, restarts the match, requests a
 * rewarded ad, or leaves through Game.pushView(508). onEnter must run before update and paint,
 * because it reads the finished game's players, picks the treasure animation, starts the countdown
 * and chooses the double-coins button. The ad callbacks then credit the wallet.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.LudoUtils;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ludo.ScreenPoint;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * Receives rewarded-ad callbacks as an AdEventListener (onAdShown, onAdClosed) and button presses
 * as a GUIObjectEventListener (onGUIObjectPressed). Both route back into the same skeleton-driven
 * flow.
 */
public class ScreenRematch extends Screen implements AdEventListener, GUIObjectEventListener {
    /**
     * Animation ids are hashed once here. They are compared both with
     * spineSkeleton.currentAnimation and with the id passed to animationStateCompleteOfSkeleton,
     * so each must match the hash the skeleton uses for the same animation name.
     */
    public static final int IDLE1_ANIM = PlatformService.hashString("idle1");
    public static final int IDLE2_ANIM = PlatformService.hashString("idle2");
    public static final int TREASURE_TO_P1 = PlatformService.hashString("tresureTo_P1");
    public static final int TREASURE_TO_P2 = PlatformService.hashString("tresureTo_P2");
    public static final int AI_YES_ANIM = PlatformService.hashString("AI_yes");
    public static final int AI_NO_ANIM = PlatformService.hashString("AI_no");
    public static final int PLAYER_ACCEPT_ANIM = PlatformService.hashString("player_accept");
    public static final int PLAYER_DECLINE_ANIM = PlatformService.hashString("player_decline");
    /**
     * Each press animation is started by pointerReleased, and its effect runs only when it
     * completes in animationStateCompleteOfSkeleton.
     */
    public static final int REMATCH_PRESS = PlatformService.hashString("rematchPress");
    public static final int ACCEPT_PRESS = PlatformService.hashString("acceptPress");
    public static final int DECLINE_PRESS = PlatformService.hashString("declinePress");
    public static final int RECOVER_COST_PRESS = PlatformService.hashString("recoverCostPress");
    public static final int DOUBLE_COINS_PRESS = PlatformService.hashString("doubleCoinsPress");
    public static final int BACK_PRESS = PlatformService.hashString("backPress");
    /**
     * While true, update advances countProgress by 1/30 per call and clamps it at 1, so the
     * displayed coins settle after about 30 updates.
     */
    public boolean isCountingCoins;
    public float countProgress;
    /**
     * Within this class these are written only by resolveMatchOutcome. onEnter does not reset
     * them, so the count-up and the double-coins choice use whatever values they already hold.
     */
    public int rewardAmount;
    public int loserAmount;
    /**
     * Holds the looping balloon effect started when the balloon start effect completes, so
     * restartGameplay can remove it.
     */
    public VFX celebrationVfx;

    /**
     * Set by onAdClosed and consumed at the top of the next update, so the view change happens in
     * the update loop rather than inside the ad callback.
     */
    public boolean pendingScreenExit;
    /**
     * True after onEnter when the local player did not win. It selects recovery over double coins
     * in onAdShown and makes each exit path queue the recover reward.
     */
    public boolean isLost;
    /**
     * Names the rewarded ad last requested. onAdClosed reads it to decide whether to stay on this
     * screen or leave.
     */
    public String pendingAdEvent;
    public Bone doubleCoinsBone;
    /**
     * One of doubleCoinButton1 or doubleCoinButton2, chosen in onEnter. update keeps it on
     * doubleCoinsBone, or parks it at 9999,9999 once buttonsHidden is set.
     */
    public GUIObjectAnimated activeButton;
    public boolean buttonsHidden;


    /**
     * Looked up once in bindBones. paint uses their world positions and world scales as anchors
     * for the names, coin counts and timers.
     */
    public Bone p1NameBone, p2NameBone, p1CoinBone, p2CoinBone, coinBone, timerBone, timer2Bone;
    public LudoPlayer localLudoPlayer;
    public LudoPlayer opponentLudoPlayer;

    /**
     * -1 means no switch is pending. Any other value is the countdownTimer whole-second reading at
     * which the idle animation switches to IDLE2_ANIM and the timer restarts.
     */
    public int countdownTarget = -1;

    public SnakesAndLadderPlayer localSnakePlayer;
    public SnakesAndLadderPlayer opponentSnakePlayer;
    /**
     * Rebuilt on each onEnter: index 0 holds bone P1_userLevel and index 1 holds P2_userLevel.
     */
    public Bone[] userLevelBones;

    public SpineSkeleton spineSkeleton;
    public CollisionSpine collision;
    /**
     * Ten-second countdown. update ticks it only while an idle animation is current.
     */
    public Timer countdownTimer;


    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObject saveProgressButton;
    public GameFont greenFont;
    public GameFont redFont;
    public GameFont whiteFont;

    /**
     * Values currently shown next to each player's coin icon. They are interpolated from 0 toward
     * rewardAmount and loserAmount by countProgress.
     */
    public int displayedP1Coins, displayedP2Coins;
    public GUIObjectAnimated doubleCoinButton1, doubleCoinButton2;


    /**
     * Builds everything the screen reuses across entries: the skeleton, its collision boxes, the
     * timer, fonts and both double-coins buttons. The save-progress pop-up and button exist only
     * when cloud sync is enabled; otherwise they stay null, and every use checks for that.
     */
    public ScreenRematch(int id, GameView view) {
        super(id, view);
        this.name = "ScreenRematch";

        SkeletonResources rematch_skeleton_res = new SkeletonResources("Images/GUI/rematch_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("rematchScreenScale")));
        spineSkeleton = new SpineSkeleton(this, rematch_skeleton_res);
        // The skeleton is placed at half of GameManager.worldWidth and half of
        // GameManager.worldHeight.
        spineSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);

        // The collision boxes follow the skeleton's current pose because update calls
        // collision.update after each skeleton frame.
        collision = new CollisionSpine(spineSkeleton.skeleton);

        countdownTimer = new Timer(10.0f);

        // Bones are looked up after the skeleton exists. paint then reads their world transforms
        // every frame.
        bindBones();
        if (Game.isCloudSyncEnabled()) {
            saveProgressPopUp = new SaveYourProgressPopUp(447, view, "saveYourProgress", this);
            // The button position is shared through a static field. The first screen built creates
            // it, and later instances reuse it.
            if (Game.cloudSyncButtonPosition == null) {
                Game.cloudSyncButtonPosition = new ScreenPoint("210,90+offset");
            }
            SkeletonResources saveProgress_button_skeleton_res = new SkeletonResources("Images/GUI/buttons_skeleton_cld/", 0.8f);
            String[] anims = {"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            saveProgressButton = GUIObjectAnimated.create(1, saveProgress_button_skeleton_res, Game.cloudSyncButtonPosition.getX(), Game.cloudSyncButtonPosition.getY(), anims, this);
        }

        // A loading failure is only printed, and any font not yet assigned stays null.
        try {
            greenFont = new GameFont("fonts/ludo/greenFont/fonts");
            redFont = new GameFont("fonts/ludo/redFont/fonts");
            whiteFont = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        displayedP1Coins = 0;
        displayedP2Coins = 0;

        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/freeCoin_skeleton", 0.75f);
        SpineSkeleton spine = new SpineSkeleton(this, skeletonResources);
        // Both variants start at 82% of the world width and 90% of the world height. onEnter moves
        // the chosen one onto doubleCoinsBone once the skeleton pose is known.
        doubleCoinButton1 = GUIObjectAnimated.createWithSkeleton(id, spine, GameManager.worldWidth * 0.82f, GameManager.worldHeight * 0.9f, new String[]{"doubleCoin", "doubleCoin", "doubleCoinPress", "doubleCoinPress"}, this);
        doubleCoinButton1.triggersGame = false;

        SkeletonResources skeletonResources2 = new SkeletonResources("Images/GUI/freeCoin2_skeleton", 0.75f);
        SpineSkeleton spine2 = new SpineSkeleton(this, skeletonResources2);
        doubleCoinButton2 = GUIObjectAnimated.createWithSkeleton(id, spine2, GameManager.worldWidth * 0.82f, GameManager.worldHeight * 0.9f, new String[]{"doubleCoin", "doubleCoin", "doubleCoinPress", "doubleCoinPress"}, this);
        doubleCoinButton2.triggersGame = false;
    }

    /**
     * Spine's findBone returns null for a name the skeleton lacks, so each name here must exist
     * for paint and update to read positions.
     */
    private void bindBones() {
        p1NameBone = spineSkeleton.skeleton.findBone("P1_name");
        p2NameBone = spineSkeleton.skeleton.findBone("P2_name");

        p1CoinBone = spineSkeleton.skeleton.findBone("P1_coin");
        p2CoinBone = spineSkeleton.skeleton.findBone("P2_coin");
        coinBone = spineSkeleton.skeleton.findBone("coin");

        timerBone = spineSkeleton.skeleton.findBone("timer");
        timer2Bone = spineSkeleton.skeleton.findBone("timer2");

        doubleCoinsBone = spineSkeleton.skeleton.findBone("doubleCoins");

    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    /**
     * Input is resolved in priority order. An open pop-up takes every release. A release inside
     * the double-coins button is left to that button. Otherwise the named collision box under the
     * point selects a press animation.
     */
    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.pointerReleased(pointerId, x, y);
            return;
        }

        // Returning here keeps a tap on the double-coins button from also triggering a skeleton
        // box underneath it.
        if (activeButton != null && activeButton.containsPoint(x, y)) {
            return;
        }

        if (spineSkeleton.currentAnimation == IDLE1_ANIM || spineSkeleton.currentAnimation == IDLE2_ANIM) {
            if (saveProgressButton != null)
                saveProgressButton.containsPoint(x, y);
        }

        // Each case only starts a non-looping press animation. Because the animation is no longer
        // idle, update stops ticking the countdown until the flow returns to an idle animation or
        // leaves.
        String name = collision.getCollidedBoxName(x, y);
        switch (name) {
            case "rematch_box":
                // Clearing the target cancels any pending switch to IDLE2_ANIM, which would
                // otherwise restart the timer and replace the running animation.
                countdownTarget = -1;
                // Rematch, accept and decline hide the double-coins button; recover, double coins
                // and back leave it in place.
                buttonsHidden = true;
                spineSkeleton.setAnimation(REMATCH_PRESS, false);
                break;
            case "accept_box":
                buttonsHidden = true;
                spineSkeleton.setAnimation(ACCEPT_PRESS, false);
                break;
            case "decline_box":
                buttonsHidden = true;
                spineSkeleton.setAnimation(DECLINE_PRESS, false);
                break;
            case "recoverCost_box":
                spineSkeleton.setAnimation(RECOVER_COST_PRESS, false);
                break;
            case "doubleCoins_box":
                spineSkeleton.setAnimation(DOUBLE_COINS_PRESS, false);
                break;
            case "back_box":
                spineSkeleton.setAnimation(BACK_PRESS, false);
                break;
        }

    }

    /**
     * Presses matter only to the pop-up; skeleton buttons act on release.
     */
    @Override
    public void pointerPressed(int pointerId, int mouseX, int mouseY) {
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.pointerPressed(pointerId, mouseX, mouseY);
        }
    }

    @Override
    public void onResume() {

    }

    /**
     * Order matters here. A queued exit runs first, then the active button is positioned. While
     * the pop-up is showing the method returns early, so the skeleton, countdown and coin count-up
     * all freeze under it.
     */
    @Override
    public void update() {
        if (pendingScreenExit) {
            pendingScreenExit = false;
            Game.pushView(508);
        }

        if (activeButton != null) {
            activeButton.update();
            if (buttonsHidden) {
                // The button is moved far off-screen rather than removed, so paint can keep
                // drawing it unconditionally.
                activeButton.setPosition(9999f, 9999f);
            } else {
                activeButton.setPosition(doubleCoinsBone.getWorldX(), doubleCoinsBone.getWorldY());

            }
        }
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.update();
            return;
        }

        if (saveProgressButton != null) saveProgressButton.update();

        BurstingConfettiGenerator.getInstance().update();

        // The countdown only advances during IDLE1_ANIM or IDLE2_ANIM. Treasure, press and answer
        // animations therefore pause it, and returning to idle resumes it.
        if (spineSkeleton.currentAnimation == IDLE1_ANIM || spineSkeleton.currentAnimation == IDLE2_ANIM) {
            // With countdownTarget 2, the first update whose whole-second reading equals 2
            // restarts the timer and loops IDLE2_ANIM. Resetting the target to -1 makes this
            // happen once per entry.
            if (countdownTimer.getWholeSeconds() == countdownTarget) {
                countdownTarget = -1;
                countdownTimer.start();
                spineSkeleton.setAnimation(IDLE2_ANIM, true);
                spineSkeleton.updateFrame();
                spineSkeleton.updateFrame();
            }

            if (countdownTimer.tick()) {
                // Stopping the timer keeps tick from reporting expiry again on later frames before
                // the view change takes effect.
                countdownTimer.stop();
                if (isLost) {
                    // Recovery is capped at the smaller of the entry fee and
                    // Constants.maxCoinsOnRecoverLostCoins. For example, a fee of 500 with a cap of 2000
                    // queues 500, and a fee of 3000 queues 2000.
                    LudoMenuView.setRecoverReward("ScreenRematch", Math.min(PvpGameSettings.getEntryAmount(), Constants.maxCoinsOnRecoverLostCoins));
                }
                Game.pushView(508);
            }
        }

        spineSkeleton.updateFrame();
        collision.update();

        // For example, after 15 updates countProgress is 0.5. The (int) cast then truncates
        // whatever LudoUtils.lerp returns for each amount.
        if (isCountingCoins) {
            countProgress += (1.0f / 30.0f);
            // The clamp keeps the interpolation from passing the final amount once float steps add
            // up past 1.
            if (countProgress > 1.0f) {
                countProgress = 1.0f;
            }

            //coin values display
            displayedP1Coins = (int) LudoUtils.lerp(0, rewardAmount, countProgress);
            displayedP2Coins = (int) LudoUtils.lerp(0, loserAmount, countProgress);
        }

        // Avatars are reassigned every frame. The P2 slot is set only when an opponent of either
        // game type was found.
        spineSkeleton.skeleton.setAttachment("P1_avatar", PlayerDataLudoGame.getAvatar());
        if (opponentLudoPlayer != null)
            spineSkeleton.skeleton.setAttachment("P2_avatar", opponentLudoPlayer.aiData.getAvatarPath());
        else if (opponentSnakePlayer != null)
            spineSkeleton.skeleton.setAttachment("P2_avatar", opponentSnakePlayer.aiData.getAvatarPath());

    }

    @Override
    public void onUserSelection(int id, int index, String[] options) {
    }

    public final void logLevelClearAnalytics() {
        ScreenWinner.logLevelClearAnalytics(gameView);
    }

    public final void logLevelFailAnalytics() {
        ScreenLoser.logLevelFailAnalytics(gameView);
    }

    /**
     * Starts confetti and the win sound, then plays the balloon start effect once. The anonymous
     * GameObject exists only to receive onVFXComplete, where the start effect is chained into the
     * loop effect kept in celebrationVfx.
     */
    public final void playWinCelebration() {
        BurstingConfettiGenerator.getInstance().setActive(true);
        ScreenWinner.playCelebrationSound();
        VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_START, GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f, 1, new GameObject(-1) {
            @Override
            public void update() {
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
            }

            @Override
            public void resetGameObject() {

            }

            @Override
            public void onVFXComplete(VFX vfx, int animId) {
                if (animId == VFX.LEVEL_CLEAR_BALOON_START) {
                    celebrationVfx = VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_LOOP, GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f, -1, this);
                }
            }

            @Override
            public void animationEvent(int animId, float trackTime, String eventName) {
            }

            @Override
            public void animationStateComplete(int trackIndex) {
            }
        });
    }

    /**
     * Reads the finished game's local and opponent players and settles the coins. On a win, the
     * prize is credited to the wallet and logged as rewardAmount. On a loss, the prize becomes
     * loserAmount and is added to the opponent's aiData. It changes no animation.
     */
    public void resolveMatchOutcome() {
        if (GameManager.currentView instanceof LudoGamePlayView) {
            localLudoPlayer = LudoGamePlayView.instance.localPlayer;
            // If several players are not human, the last one in the list becomes the opponent.
            for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
                if (!((LudoPlayer) LudoGamePlayView.instance.players.get(i)).isHuman) {
                    opponentLudoPlayer = (LudoPlayer) LudoGamePlayView.instance.players.get(i);
                }
            }

            isCountingCoins = true;


            // A selected index of 1 counts as a win here, the same test onEnter uses to choose
            // TREASURE_TO_P1.
            if (localLudoPlayer.getSelectedIndex() == 1) {
                logLevelClearAnalytics();
                rewardAmount = PvpGameSettings.getPrizeAmount();
                PlayerDataLudoGame.addLudoWin();
                PlayerWallet.add(rewardAmount, 1);
                ScoreManager.logCurrencySource("Ludo_WinnerAmount", rewardAmount, "NA", "NA");
            } else {
                logLevelFailAnalytics();
                loserAmount = PvpGameSettings.getPrizeAmount();

                if (opponentLudoPlayer.aiData != null) {
                    opponentLudoPlayer.aiData.addCoins(loserAmount);
                }
                PlayerDataLudoGame.addLudoLoss();
            }
        } else {
            localSnakePlayer = SnakesAndLaddersGamePlayView.instance.localPlayer;
            for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.players.size(); i++) {
                if (!((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i)).isLocalPlayer) {
                    opponentSnakePlayer = (SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i);
                }
            }

            if (localSnakePlayer.getRank() == 1) {
                logLevelClearAnalytics();
                rewardAmount = PvpGameSettings.getPrizeAmount();
                PlayerDataLudoGame.addSnLWin();
                PlayerWallet.add(rewardAmount, 1);
                ScoreManager.logCurrencySource("SnakesAndLadder_WinnerAmount", rewardAmount, "NA", "NA");
            } else {
                logLevelFailAnalytics();
                PlayerDataLudoGame.addSnLLoss();
                loserAmount = PvpGameSettings.getPrizeAmount();
                if (opponentSnakePlayer.aiData != null) {
                    opponentSnakePlayer.aiData.addCoins(loserAmount);
                }
            }
        }
    }

    /**
     * Removes the looping celebration and charges the entry fee again before the game view resets.
     * The branch is chosen from this screen's gameView.
     */
    public final void restartGameplay() {
        if (celebrationVfx != null) celebrationVfx.setRemove(true);

        if (gameView instanceof LudoGamePlayView) {
            PlayerWallet.spend(PvpGameSettings.getEntryAmount(), 1);
            LudoGamePlayView.instance.resetGame();
        } else {
            PlayerWallet.spend(PvpGameSettings.getEntryAmount(), 1);
            SnakesAndLaddersGamePlayView.instance.restartGame();
        }
    }

    /**
     * Drives the screen's flow from animation completions. Treasure animations settle into
     * IDLE1_ANIM. Rematch leads to an AI answer, and AI_yes or player accept restarts the match.
     * AI_no, back and player decline leave the screen, and on a loss they first queue the capped
     * recover reward. Recover and double coins request a rewarded ad.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        if (animID == TREASURE_TO_P1 || animID == TREASURE_TO_P2) {
            // Returning to an idle animation is what lets update start ticking the countdown.
            spineSkeleton.setAnimation(IDLE1_ANIM, true);
            spineSkeleton.updateFrame();
            spineSkeleton.updateFrame();
        } else if (animID == BACK_PRESS) {
            if (isLost) {
                LudoMenuView.setRecoverReward("ScreenRematch", Math.min(PvpGameSettings.getEntryAmount(), Constants.maxCoinsOnRecoverLostCoins));
            }
            Game.pushView(508);
        } else if (animID == RECOVER_COST_PRESS) {
            // The idle animation is restored right away, so the countdown resumes while the ad is
            // requested. onAdClosed then exits for this ad.
            pendingAdEvent = "RematchScreenWatchAdRecover";
            Game.showRewardedAd(pendingAdEvent, this, pendingAdEvent);
            spineSkeleton.setAnimation(IDLE1_ANIM, true);
        } else if (animID == DOUBLE_COINS_PRESS) {
            pendingAdEvent = "RematchScreenWatchAdDoubleCoins";
            Game.showRewardedAd(pendingAdEvent, this, pendingAdEvent);
            spineSkeleton.setAnimation(IDLE1_ANIM, true);
        } else if (animID == REMATCH_PRESS) {
            // Values below 50 play the AI acceptance; all others play the refusal.
            int randomChance = PlatformService.randomIntInRange(0, 101);
            if (randomChance < 50) {
                spineSkeleton.setAnimation(AI_YES_ANIM, false);
            } else {
                spineSkeleton.setAnimation(AI_NO_ANIM, false);
            }
        } else if (animID == AI_YES_ANIM) {
            restartGameplay();
        } else if (animID == AI_NO_ANIM) {
            if (isLost) {
                LudoMenuView.setRecoverReward("ScreenRematch", Math.min(PvpGameSettings.getEntryAmount(), Constants.maxCoinsOnRecoverLostCoins));
            }

            Game.pushView(508);
        } else if (animID == ACCEPT_PRESS) {
            spineSkeleton.setAnimation(PLAYER_ACCEPT_ANIM, false);
        } else if (animID == DECLINE_PRESS) {
            // The recover reward is queued before the decline animation, so completing
            // PLAYER_DECLINE_ANIM only has to leave the screen.
            if (isLost) {
                LudoMenuView.setRecoverReward("ScreenRematch", Math.min(PvpGameSettings.getEntryAmount(), Constants.maxCoinsOnRecoverLostCoins));
            }
            spineSkeleton.setAnimation(PLAYER_DECLINE_ANIM, false);
        } else if (animID == PLAYER_ACCEPT_ANIM) {
            restartGameplay();
        } else if (animID == PLAYER_DECLINE_ANIM) {
            Game.pushView(508);
        }
    }

    /**
     * Prepares one showing of the panel: resets flags, preloads an ad and notifies the game view.
     * It then reads the finished players, chooses the treasure animation, arms an optional idle
     * switch and places the double-coins button.
     */
    @Override
    public void onEnter() {
        buttonsHidden = false;
        isLost = false;
        // A failure here is only printed, and the screen continues without it.
        try {
            SaveYourProgressPopUp.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A load starts only when the middle ad is neither ready nor loading, so repeated entries
        // do not stack requests.
        if (!Game.adsDisabled) {
            if (!AdManager.isAdReady("middle") && !AdManager.isAdLoading("middle")) {
                System.out.println("<<AdFlow>> Level rematch >>  downloading middle...");
                AdManager.loadAd("middle");
            }
        }

        // onResultShown runs before the players' ranks are read below.
        if (gameView instanceof LudoGamePlayView) {
            ((LudoGamePlayView) gameView).onResultShown();
        } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
            ((SnakesAndLaddersGamePlayView) gameView).onResultShown();
        }

        // The count-up restarts from zero and the countdown is restarted on every entry.
        countProgress = 0f;
        countdownTimer.start();

        // Any view that is not a LudoGamePlayView is treated as Snakes and Ladders, so
        // SnakesAndLaddersGamePlayView.instance must be set then.
        if (GameManager.currentView instanceof LudoGamePlayView) {

            localLudoPlayer = LudoGamePlayView.instance.localPlayer;
            for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
                if (!((LudoPlayer) LudoGamePlayView.instance.players.get(i)).isHuman) {
                    opponentLudoPlayer = (LudoPlayer) LudoGamePlayView.instance.players.get(i);
                }
            }


            isCountingCoins = true;
            // A win plays the celebration and TREASURE_TO_P1. Anything else marks the match lost
            // and plays TREASURE_TO_P2. Both paths reach IDLE1_ANIM through the completion
            // handler.
            if (localLudoPlayer.getSelectedIndex() == 1) {
                playWinCelebration();
                spineSkeleton.setAnimation(TREASURE_TO_P1, false);
            } else {
                isLost = true;
                spineSkeleton.setAnimation(TREASURE_TO_P2, false);
            }
        } else {
            localSnakePlayer = SnakesAndLaddersGamePlayView.instance.localPlayer;
            for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.players.size(); i++) {
                if (!((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i)).isLocalPlayer) {
                    opponentSnakePlayer = (SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i);
                }
            }

            isCountingCoins = true;

            if (localSnakePlayer.getRank() == 1) {
                playWinCelebration();
                spineSkeleton.setAnimation(TREASURE_TO_P1, false);
            } else {
                isLost = true;
                spineSkeleton.setAnimation(TREASURE_TO_P2, false);
            }
        }

        // about half the time, switch to the second idle animation after a short random delay
        int randomForOpponents = PlatformService.randomIntInRange(0, 101);
        if (randomForOpponents <= 50) {
            // The chosen value becomes the whole-second reading at which update switches to
            // IDLE2_ANIM.
            countdownTarget = PlatformService.randomIntInRange(2, 3);
        }

        // The double-coins button variant is chosen by comparing rewardAmount, as it stands when
        // activate runs, with Constants.maxCoinsOnDoubleCoins.
        if (rewardAmount <= Constants.maxCoinsOnDoubleCoins) {
            activeButton = doubleCoinButton1;
        } else
            activeButton = doubleCoinButton2;

        displayedP1Coins = displayedP2Coins = 0;

        // Advancing one frame updates the bone world transforms for the new animation before the
        // button is placed on doubleCoinsBone.
        spineSkeleton.updateFrame();
        activeButton.setPosition(doubleCoinsBone.getWorldX(), doubleCoinsBone.getWorldY());

        userLevelBones = new Bone[2];
        for (int i = 0; i < 2; i++) {
            userLevelBones[i] = spineSkeleton.skeleton.findBone("P" + (i + 1) + "_userLevel");
        }
    }

    public void deactivate() {

    }

    public void onResize(int width, int height) {

    }

    public void reset() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    /**
     * Back is handled only while the pop-up is showing; otherwise it is ignored on this screen.
     */
    @Override
    public void onBackPressed() {
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.onBackPressed();
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    /**
     * Draw order sets the layering. Confetti sits behind the skeleton, bone-anchored texts and the
     * button sit above it, and the pop-up is drawn last so it covers everything.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        BurstingConfettiGenerator.getInstance().paint(polygonSpriteBatch);
        SpineSkeleton.render(polygonSpriteBatch, spineSkeleton.skeleton);
        whiteFont.drawCenteredScaled(polygonSpriteBatch, "You", p1NameBone.getWorldX(), p1NameBone.getWorldY(), p1NameBone.getWorldScaleX());

        if (opponentLudoPlayer != null) {
            whiteFont.drawCenteredScaled(polygonSpriteBatch, opponentLudoPlayer.aiData.getName() + "", p2NameBone.getWorldX(), p2NameBone.getWorldY(), p2NameBone.getWorldScaleX());
        }

        if (opponentSnakePlayer != null) {
            whiteFont.drawCenteredScaled(polygonSpriteBatch, opponentSnakePlayer.aiData.getName() + "", p2NameBone.getWorldX(), p2NameBone.getWorldY(), p2NameBone.getWorldScaleX());

        }
        // The centre coin label always shows the current prize from PvpGameSettings, not the
        // animated counts.
        whiteFont.drawCenteredScaled(polygonSpriteBatch, PvpGameSettings.getPrizeAmount() + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());

        whiteFont.drawCenteredScaled(polygonSpriteBatch, "~ " + displayedP1Coins, p1CoinBone.getWorldX(), p1CoinBone.getWorldY(), p1CoinBone.getWorldScaleX());
        whiteFont.drawCenteredScaled(polygonSpriteBatch, "~ " + displayedP2Coins, p2CoinBone.getWorldX(), p2CoinBone.getWorldY(), p2CoinBone.getWorldScaleX());

        // The same remaining-seconds value is drawn at both timer bones, in green and in red, on
        // every frame.
        greenFont.drawCenteredScaled(polygonSpriteBatch, "(" + countdownTimer.getRemainingSeconds() + ")", timerBone.getWorldX(), timerBone.getWorldY(), timerBone.getWorldScaleX());
        redFont.drawCenteredScaled(polygonSpriteBatch, "(" + countdownTimer.getRemainingSeconds() + ")", timer2Bone.getWorldX(), timer2Bone.getWorldY(), timer2Bone.getWorldScaleX());

        if (activeButton != null) activeButton.draw(polygonSpriteBatch);


        // The local player's rank goes in slot 0 when that player is human or local, and in slot 1
        // otherwise. The other slot shows the opponent's aiData level.
        if (GameManager.currentView instanceof LudoGamePlayView) {
            if (localLudoPlayer.isHuman) {
                BitmapCacher.drawPlayerRank(polygonSpriteBatch, userLevelBones[0]);
                BitmapCacher.drawRank(polygonSpriteBatch, userLevelBones[1], opponentLudoPlayer.aiData.getLevel() + "");
            } else {
                BitmapCacher.drawPlayerRank(polygonSpriteBatch, userLevelBones[1]);
                BitmapCacher.drawRank(polygonSpriteBatch, userLevelBones[0], localLudoPlayer.aiData.getLevel() + "");
            }
        } else {
            if( localSnakePlayer.isLocalPlayer) {
                BitmapCacher.drawPlayerRank(polygonSpriteBatch, userLevelBones[0]);
                BitmapCacher.drawRank(polygonSpriteBatch, userLevelBones[1], opponentSnakePlayer.aiData.getLevel() + "");
            }else{
                BitmapCacher.drawPlayerRank(polygonSpriteBatch, userLevelBones[1]);
                BitmapCacher.drawRank(polygonSpriteBatch, userLevelBones[0], localSnakePlayer.aiData.getLevel() + "");
            }
        }

        // The save-progress button is drawn only in an idle animation, matching the condition
        // pointerReleased checks.
        if (spineSkeleton.currentAnimation == IDLE1_ANIM || spineSkeleton.currentAnimation == IDLE2_ANIM) {
            if (saveProgressButton != null)
                saveProgressButton.draw(polygonSpriteBatch);
        }

        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.paint(polygonSpriteBatch);
        }
    }

    @Override
    public void onGUIObjectDisabled(GUIObjectAnimated object) {
    }

    @Override
    public void onAdShown() {
        // On a win, the bonus is rewardAmount passed through Utility.minOf with
        // Constants.maxCoinsOnDoubleCoins. On a loss, the entry fee is restored up to 2000, so for
        // example a fee of 3000 restores 2000.
        if (!isLost) {
            // Hiding makes update park the double-coins button off-screen on its next call.
            buttonsHidden = true;

            int coinsGiven = (int) Utility.minOf(rewardAmount, Constants.maxCoinsOnDoubleCoins);
            PlatformService.showOkDialogChecked("Congratulations", "You have received ~" + coinsGiven + " extra coins");
            PlayerWallet.add(coinsGiven, 1);
            ScoreManager.logCurrencySource("RematchScreenWatchAdDoubleCoins", coinsGiven, ScreenWinner.getGameModeName(gameView, true), ScreenWinner.getGameModeName(gameView, false));
        } else {
            int coinsToRestore = PvpGameSettings.getEntryAmount();
            PlatformService.showOkDialogChecked("Congratulations", "You have recovered ~" + (Math.min(coinsToRestore, 2000)) + " coins");
            PlayerWallet.add(Math.min(coinsToRestore, 2000), 1);
            ScoreManager.logCurrencySource("RematchScreenWatchAdRecover", Math.min(coinsToRestore, 2000), ScreenWinner.getGameModeName(gameView, true), ScreenWinner.getGameModeName(gameView, false));

        }

    }

    /**
     * After the double-coins ad the player stays on this screen. After any other ad, the pending
     * name is cleared and the next update leaves via Game.pushView(508).
     */
    @Override
    public void onAdClosed() {
        if (pendingAdEvent != null && pendingAdEvent.equals("RematchScreenWatchAdDoubleCoins")) {
            return;
        }
        pendingAdEvent = null;
        pendingScreenExit = true;
    }

    /**
     * Besides the save-progress button, the double-coins buttons are the other objects created
     * with this screen as their listener, and any other sender requests the double-coins ad.
     */
    @Override
    public void onGUIObjectPressed(GUIObjectAnimated sender) {
        if (saveProgressButton != null && sender.getId() == saveProgressButton.getId()) {
            // saveProgressPopUp is never null here, because it is created together with
            // saveProgressButton in the constructor.
            saveProgressPopUp.onEnter();
        } else {
            pendingAdEvent = "RematchScreenWatchAdDoubleCoins";
            Game.showRewardedAd(pendingAdEvent, this, pendingAdEvent);
        }
    }

    @Override
    public void deallocate() {
        if (saveProgressPopUp != null)
            saveProgressPopUp.deallocate();
    }

    /**
     * Base handling runs first; skeleton events then reach the pop-up only while it is showing.
     */
    @Override
    public void animationEventOfSkeleton(int animationId, float trackTime, String eventName) {
        super.animationEventOfSkeleton(animationId, trackTime, eventName);
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.animationEventOfSkeleton(animationId, trackTime, eventName);
        }
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {

    }

}
