/*
 * Shows the level-failed screen: a Spine skeleton with the failure panel, a victory star pinned to
 * one of its bones, and the player and sometimes chef skeletons playing sad animations. The
 * constructor hashes the animation names, builds every skeleton and the hit boxes in initLayout,
 * then attaches a ButtonSelector. onEnter must run before update or paint, because it creates the
 * star, records the failure and logs analytics. A press only starts a click animation; the real
 * action (quit, retry, exit, show an ad) runs when animationStateCompleteOfSkeleton reports that
 * animation finished. Keys are turned into pointer events at the selected button's center.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GUIObjectAnimated;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenGameOver extends Screen implements GUIObjectEventListener {
    /**
     * Built over collisionSpine in the constructor; every key handler does nothing when it is
     * null.
     */
    public ButtonSelector buttonSelector;

    /**
     * Each id is PlatformService.hashString of an animation or event name, so it can be compared
     * with the int that animationStateCompleteOfSkeleton receives.
     */
    public int watchAdsClickId;
    public int nextClickId;
    public int levelClearInterId;
    public int levelClearIdleId;
    public int levelClearExitId;
    /**
     * Re-entry guard for release(); it is true only while release() runs.
     */
    public boolean disposing = false;
    public CollisionSpine collisionSpine;
    public Bitmap backgroundBitmap;
    public SpineSkeleton gameOverSkeleton;
    public boolean awaitingReward;
    /**
     * Set once the rewarded ad has been shown and the coins have been paid out.
     */
    public boolean doubleRewardClaimed;
    public AdEventListener adListener;
    public SpineSkeleton victorySkeleton;
    /**
     * Bone of gameOverSkeleton that victorySkeleton follows each frame; it is found in onEnter.
     */
    public Bone victoryBone;
    public SpineSkeleton rewardSkeleton;
    public SpineSkeleton extraSkeleton;
    public int doubleRewardClickId;
    public int defeatStarIdleId;

    /**
     * Order matters: initLayout creates collisionSpine, and only then can the ButtonSelector be
     * initialized with it.
     */
    public ScreenGameOver(int id, GameView v) {
        super(id, v); this.name = "ScreenGameOver";
        watchAdsClickId = PlatformService.hashString("watchAdsClick");
        nextClickId = PlatformService.hashString("nextClick");
        levelClearInterId = PlatformService.hashString("levelClearInter");
        levelClearIdleId = PlatformService.hashString("levelClearIdle");
        levelClearExitId = PlatformService.hashString("levelClearExit");
        // Hashed from the same string as watchAdsClickId, so the two ids are equal.
        doubleRewardClickId = PlatformService.hashString("watchAdsClick");
        defeatStarIdleId = PlatformService.hashString("defeatStarIdle");
        SoundManager.loadGameOverSounds();
        initLayout();
        buttonSelector = new ButtonSelector();
        buttonSelector.initialize(collisionSpine);
    }

    public static void resetStatics() {

    }

    @Override
    public void pointerDragged(int pointerId, int clickX, int clickY) {

    }

    /**
     * Only starts a one-shot click animation on the hit box; the level is left later, when that
     * animation completes.
     */
    @Override
    public void pointerPressed(int pointerId, int gx, int gy) {
        String name = collisionSpine.getCollidedBoxName(gx, gy);

        if (name.equals("restart_box")) {
            gameOverSkeleton.setAnimation(nextClickId, 1);

        }
        if (name.equals("exit_box")) {
            gameOverSkeleton.setAnimation(levelClearExitId, 1);
        }

    }

    /**
     * A release over "boundingbox3" quits right away without waiting for an animation, and only
     * after the profile data has loaded.
     */
    @Override
    public void pointerReleased(int pointerId, int px, int py) {
        String name = collisionSpine.getCollidedBoxName(px, py);
        if (PlayerProfile.dataLoaded && name.equals("boundingbox3")) {
            SoundManager.playSoundSimple(157, false);
            gameOverSkeleton.skeleton.setAttachment("upgradePressed", "upgradePressed");
            ViewGameplay.quitGame(true);
        }

    }


    @Override
    public void onPause() {

    }

    /**
     * Reads victorySkeleton and victoryBone, so it relies on onEnter having set them first.
     */
    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // The panel is re-centered on the world every frame before its hit boxes and pose are
        // updated.
        gameOverSkeleton.skeleton.setX(GameManager.worldWidth / 2);
        gameOverSkeleton.skeleton.setY(GameManager.worldHeight / 2);
        collisionSpine.update();
        gameOverSkeleton.updateFrame();

        if (rewardSkeleton != null) {
            rewardSkeleton.skeleton.getRootBone().setScale(ScreenLevelClear.skeletonScale);
            rewardSkeleton.updateFrame();
        }

        if (extraSkeleton != null) {
            // A negative X scale mirrors the chef so it faces the opposite way from the player
            // skeleton.
            extraSkeleton.skeleton.setScaleX(-1);
            extraSkeleton.skeleton.getRootBone().setScale(ScreenLevelClear.skeletonScale);
            extraSkeleton.updateFrame();
        }

        // Reads the bone after gameOverSkeleton.updateFrame() above. The star takes the bone's
        // world position and uses its X world scale for both axes.
        victorySkeleton.skeleton.setX(victoryBone.getWorldX());
        victorySkeleton.skeleton.setY(victoryBone.getWorldY());
        victorySkeleton.skeleton.getRootBone().setScale(victoryBone.getWorldScaleX());

    }

    public void onExternalEvent(String param) {

    }

    @Override
    public void onUserSelection(int requestCode, int resultCode, String[] responses) {
        // Only request 2006 with result 0 starts the purchase; any other dialog result is ignored.
        if (requestCode == 2006 && resultCode == 0) {
            ShopManagerV2.purchase("CashPack2", 100, 2);
        }
    }

    /**
     * Frees the hit boxes, background bitmap and main skeleton, and nulls each one so a second
     * call skips them.
     */
    public void release() {
        if (disposing) return;
        disposing = true;
        if (this.collisionSpine != null) {
            this.collisionSpine.deallocate();
        }
        this.collisionSpine = null;
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.dispose();
        }
        this.backgroundBitmap = null;
        if (this.gameOverSkeleton != null) {
            this.gameOverSkeleton.dispose();
        }
        this.gameOverSkeleton = null;
        disposing = false;

    }

    @Override
    public void deallocate() {
        // release() runs before Deallocator so the native resources are freed before the fields
        // are processed.
        release();
        Deallocator.deallocate(this, null, false);
    }

    public void onGUIObjectDisabled(GUIObjectAnimated object) {
        return;
    }

    public void onGUIObjectPressed(GUIObjectAnimated object) {
        return;
    }

    /**
     * Routes finished animations: the star animations of the player and chef fall back to their
     * idle loops, and the click animations trigger the matching action.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int spineEventName) {

        if(spineEventName == Player.twoStarPlayerAnimId || spineEventName == Player.threeStarPlayerAnimId || spineEventName == Player.oneStarPlayerAnimId|| spineEventName == Player.sadPlayerAnimId){
            rewardSkeleton.setAnimation(Constants.Player.PLAYER_IDLE, true);
        }
        if(spineEventName == Player.twoStarChefAnimId || spineEventName == Player.threeStarChefAnimId || spineEventName == Player.oneStarChefAnimId|| spineEventName == Player.sadChefAnimId){
            extraSkeleton.setAnimation(Constants.Player.CHEF_IDLE, true);
        }
        // The ad path returns early, so it neither clears awaitingReward nor checks the ids below.
        if (spineEventName == doubleRewardClickId) {
            Game.showRewardedAd("DoubleEarnedReward", adListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }

        if (awaitingReward) awaitingReward = false;

        // After the intro finishes, the idle animation takes over with count -1.
        if (spineEventName == levelClearInterId) {
            gameOverSkeleton.setAnimation(levelClearIdleId, -1);
        }

        // "nextClick" quits to gameplay and "levelClearExit" leaves the level; both paths dispose
        // the custom bullet manager.
        if (spineEventName == nextClickId) {
            ViewGameplay.quitGame(false);
            CustomBulletManager.getInstance().dispose();
        } else if (spineEventName == levelClearExitId) {
            exitLevel();
        }
    }

    /**
     * Enables input, resets lives, silences the level audio and plays the intro once.
     */
    @Override
    public void onEnter() {
        InputToGameMapper.setEnabled(true);

        PlayerProfile.resetLivesFromLevel();
        SoundManager.stopAll();
        MusicManager.scheduleFadeOut();
        SoundManager.playSoundSimple(151, false);

        gameOverSkeleton.setAnimation(levelClearInterId, 1);

        // Finds the anchor bone for the victory star; update() reads it every frame.
        victoryBone = gameOverSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
        victorySkeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        victorySkeleton.setAnimation(ScreenLevelClear.victoryStarIdleId, false);
        victorySkeleton.updateFrame();

        Level currentLevel = LevelInfo.getCurrentLevel();

        // The "levelFailed" slot shows "timerExpired" for time objectives and "levelFailed" for
        // customer objectives; any other objective keeps the attachment it already has.
        if (currentLevel.getObjective() == Level.Objective.time) {
            /**Level Fail because the timer expired*/
            gameOverSkeleton.skeleton.setAttachment("levelFailed", "timerExpired");
        } else if (currentLevel.getObjective() == Level.Objective.customer) {
            gameOverSkeleton.skeleton.setAttachment("levelFailed", "levelFailed");
        }

        // Stores 0 stars for the failed level and marks it hidden.
        LevelInfo.saveLevelStars(0);
        LevelInfo.getCurrentLevel().setHidden(true);

        if (rewardSkeleton != null) {
            rewardSkeleton.setAnimation(Player.sadPlayerAnimId, false);
        }
        if (extraSkeleton != null) {
            extraSkeleton.setAnimation(Player.sadChefAnimId, false);
        }


        // Runs last and catches every exception, so an analytics failure only prints a debug line
        // and does not undo any of the steps above.
        try {
            DictionaryKeyValue<String, Object> contextData = new DictionaryKeyValue<>();
            contextData.put("lives", "NA");
            contextData.put("playerPosition", ViewGameplay.playerQuery.getPlayer().position);
            contextData.put("currency", "" + ScoreManager.getTotalCoins());
            contextData.put("level",""+LevelInfo.getCurrentLevel().getDisplayName());
            contextData.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());
            contextData.put("attempt","NA");

            AnalyticsManager.logEvent("Level_Fail", contextData,false);
        }catch (Exception e){
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void pointerMoved(int clickX, int clickY) {
    }

    public void initLayout() {
        // Loads the panel at scale 0.7; the hit boxes are built on the same skeleton, so they
        // follow its pose.
        SkeletonResources r = new SkeletonResources("Images/GUI/GameOverScreen/", 0.7f);
        gameOverSkeleton = new SpineSkeleton(this, r);
        collisionSpine = new CollisionSpine(gameOverSkeleton.skeleton);

        // The intro loops here as a placeholder pose; onEnter restarts it to play once.
        gameOverSkeleton.setAnimation(levelClearInterId, true);
        gameOverSkeleton.skeleton.setX(GameManager.worldWidth / 2);
        gameOverSkeleton.skeleton.setY(GameManager.worldHeight / 2);
        gameOverSkeleton.updateFrame();

        gameOverSkeleton.updateFrame();
        // The collected amount starts at 0. The coin label draws it, and the ad reward pays and
        // doubles it.
        ScoreManager.setAmountCollected(0);

        {
            // Must run before levelClearPlayerSkeleton and chefGuiSkeleton are used below.
            BitmapCacher.loadLevelClearGUI();

            rewardSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearPlayerSkeleton);
            rewardSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.6f, GameManager.worldHeight);
            rewardSkeleton.updateFrame();

            {
                // Adds the chef only on later levels. For example, with maxPlayers 3, level ids 2
                // and up get it and ids 0 and 1 do not.
                if ((LevelInfo.getCurrentLevel().getId() + 1) >= Game.maxPlayers) {
                    extraSkeleton = new SpineSkeleton(this, BitmapCacher.chefGuiSkeleton);
                    extraSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.6f, GameManager.worldHeight);
                    extraSkeleton.updateFrame();
                }
            }
        }

        new SkeletonResources("Images/GUI/buttons", 0.9f);

        // Only onAdShown acts. The other callbacks leave coins and flags unchanged.
        adListener = new AdEventListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdShown() {
                PlatformService.showOkDialog(1, "Congratulations",
                        "You earned " + ScoreManager.getAmountCollected() + " extra Coins.");

                // Pays the collected amount to the total, then doubles it. With 30 collected, the
                // total rises by 30, the amount becomes 60, and 60 is logged as the currency
                // source.
                ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() + ScoreManager.getAmountCollected());
                ScoreManager.setAmountCollected(2 * ScoreManager.getAmountCollected());
                ScoreManager.logCurrencySource("gameOver_doubleCoins", ScoreManager.getAmountCollected(), "NA", "NA");
                doubleRewardClaimed = true;
            }

            @Override
            public void onAdClosed() {

            }
        };

    }

    @Override
    public void keyPressed(int nativeKey) {
        // The selector gets the key first, so any change of selection happens before the synthetic
        // press at the selected button's center.
        if (buttonSelector != null) {
            buttonSelector.keyPressed(nativeKey);
            // key 118 acts as a press on the highlighted button
            if (nativeKey == 118 && buttonSelector.getSelectedButton() != null) {
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
    }

    /**
     * Mirrors keyPressed, so key 118 yields a press and release pair that pointerReleased can act
     * on.
     */
    @Override
    public void keyReleased(int nativeKey) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(nativeKey);
            if (nativeKey == 118 && buttonSelector.getSelectedButton() != null) {
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
    }

    public void onKeyEvent(int action, int nativeKey) {
        if (buttonSelector != null) {
            buttonSelector.onKeyEvent(action, nativeKey);
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    /**
     * Draw order, back to front: HUD coins, overlay, panel, button highlights, text labels, star,
     * player and chef.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        HUDManager.playerInfo.paintCoins(polygonSpriteBatch);
        // Starts 500 units above and left of the world and is 1000 larger in each size, so the
        // overlay spans 500 past every edge.
        Bitmap.fillRect(
                polygonSpriteBatch,
                -500,
                -500,
                GameManager.worldWidth + 1000,
                GameManager.worldHeight + 1000,
                0, 0, 0, 200);

        SpineSkeleton.render(polygonSpriteBatch, gameOverSkeleton.skeleton);

        if (buttonSelector != null) {
            buttonSelector.paint(polygonSpriteBatch);
        }

        String currentLevelText = "" + LevelInfo.getCurrentLevel().getDisplayName();
        // A level flagged dirty shows "Bonus Level" instead of its display name.
        if (LevelInfo.getCurrentLevel().dirty) {
            currentLevelText =  "Bonus Level" ;
        }
        Bone currentLevelLabelBone = gameOverSkeleton.skeleton.findBone("currentLevel");
        float currentLevelLabelWidth = Game.labelFont.getStringWidth(currentLevelText);
        float currentLevelLabelHeight = Game.labelFont.getHeight();
        // The text is drawn at scale 1.5, so its width and height offsets are scaled the same way
        // to stay centered. A width of 40 moves it 30 to the left of the bone.
        Game.labelFont.draw(polygonSpriteBatch, currentLevelText, currentLevelLabelBone.getWorldX() - currentLevelLabelWidth / 2.0f * 1.5f, currentLevelLabelBone.getWorldY() - currentLevelLabelHeight / 2.0f * 1.5f, 1.5f);

        // Coin and dish counts are drawn unscaled and centered on their bones using half their
        // measured size.
        String coins = "" + ScoreManager.getAmountCollected();
        Bone coinLabelBone = gameOverSkeleton.skeleton.findBone("coin");
        float coinLabelWidth = Game.labelFont.getStringWidth(coins);
        float coinLabelHeight = Game.labelFont.getHeight();
        Game.labelFont.drawFast(coins, polygonSpriteBatch, coinLabelBone.getWorldX() - coinLabelWidth / 2.0f, coinLabelBone.getWorldY() - coinLabelHeight / 2.0f);

        String dish = "" + ScoreManager.getBonusCount();
        Bone dishLabelBone = gameOverSkeleton.skeleton.findBone("dish");
        float dishLabelWidth = Game.labelFont.getStringWidth(dish);
        float dishLabelHeight = Game.labelFont.getHeight();
        Game.labelFont.drawFast(dish, polygonSpriteBatch, dishLabelBone.getWorldX() - dishLabelWidth / 2.0f, dishLabelBone.getWorldY() - dishLabelHeight / 2.0f);

        // Drawn after the labels so the star and characters sit on top of the panel text.
        SpineSkeleton.render(polygonSpriteBatch, victorySkeleton.skeleton);
        if (rewardSkeleton != null) {
            SpineSkeleton.render(polygonSpriteBatch, rewardSkeleton.skeleton);
        }
        if (extraSkeleton != null) {
            SpineSkeleton.render(polygonSpriteBatch, extraSkeleton.skeleton);
        }
    }

    /**
     * Goes to the meta-loop view (resetting its state first) when it is enabled, otherwise to view
     * 505; either way the custom bullets are disposed.
     */
    public final void exitLevel() {
        if (MetaLoopJsonInfo.showMetaLoop) {
            ViewMetaLoop.resetStates();
            Game.pushView(532);
        } else {
            Game.pushView(505);
        }
        CustomBulletManager.getInstance().dispose();
    }

}
