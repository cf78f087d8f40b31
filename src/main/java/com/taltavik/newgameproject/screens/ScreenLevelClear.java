/*
 * Runs the screen shown after a level is cleared. The constructor calls init to build the star and
 * player skeletons, the rating-star positions and the next button. onEnter then saves stars,
 * coins, rank and unlock progress, decides whether to show the rating prompt, logs analytics and
 * starts the enter animation. From there, completions of levelClearSkeleton animations drive a
 * chain from enter to idle to click to exit, and the exit leads to exitToNextScreen. While
 * ratingPromptActive is true, touches go only to the five rating stars and the next button. A
 * rewarded ad through tripleCoinsListener can triple the coins earned on bonus-range levels.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.ludo.ScreenPoint;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Acts as its own AdEventListener, whose onAdShown adds the combo reward to the wallet. It is also
 * the GUIObjectEventListener passed to the remove-ads button built in initLevelClearSkeletons.
 */
public class ScreenLevelClear extends Screen implements AdEventListener, GUIObjectEventListener {
    public ButtonSelector buttonSelector;
    /**
     * update and onEnter compare this with the current level id plus one. For example, level id 6
     * gives 7, which is at least 7, so the watch-ads variants are used and the button stays
     * visible.
     */
    public static int minBonusLevel = 7;
    /**
     * Applied to the root bone of both player skeletons on every update, after any other scaling.
     */
    public static float skeletonScale = 0.5f;
    /**
     * onEnter sets this to 5, and update calls tryAutoExit on every frame while it holds that
     * value.
     */
    public static int pendingAction;
    /**
     * Static and shared across instances. onEnter clears it, and only setExitReady sets it.
     * tryAutoExit requires it to be true.
     */
    public static boolean exitReady = false;
    /**
     * Starts at 255, onEnter sets it to 190 and resetOverlayAlpha restores it. tryAutoExit
     * compares idleFrames against it. paint draws its dimming rectangles with a fixed alpha of
     * 200, not with this field.
     */
    public static int OVERLAY_ALPHA = 255;

    /**
     * Hashed animation ids on buttonsSkeleton. playStarAnimations picks one by starCount, and
     * isStarId detects when one finishes so the idle loop can follow.
     */
    public static int star1Id = PlatformService.hashString("1Star");
    public static int star2Id = PlatformService.hashString("2Star");
    public static int star3Id = PlatformService.hashString("3Star");
    public static int victoryStarIdleId = PlatformService.hashString("victoryStarIdle");
    public static int defeatStarIdleId = PlatformService.hashString("defeatStarIdle");


    /**
     * True only for the three star-result animations. animationStateCompleteOfSkeleton uses it to
     * switch buttonsSkeleton to victoryStarIdleId.
     */
    public boolean isStarId(int id) {
        return id == star1Id || id == star2Id || id == star3Id;
    }

    /**
     * Set to true while releaseResources runs, so a call made during that run skips the body. The
     * method sets it back to false when it finishes.
     */
    public boolean disposed = false;
    /**
     * Created by init with 2.0; it is not started in this class and releaseResources disposes it.
     */
    public Timer hideTimer;
    /**
     * Centre of the world. drawRatingStars centres the rating base bitmap on it.
     */
    public Point centerPoint;
    /**
     * Top-left corners of the five rating stars, 72 units apart on a row at y 411. They serve both
     * drawing in drawRatingStars and hit testing in pointerPressed.
     */
    public Point starPos1;
    public Point starPos2;
    public Point starPos3;
    public Point starPos4;
    public Point starPos5;
    public Timer delayTimer;
    /**
     * Two-frame submit button for the rating prompt. It is built in the constructor after init
     * because it reads nextButtonPosition.
     */
    public GUIObject nextButton;
    public SkeletonResources skeletonResources;
    /**
     * Stays null unless initLevelClearSkeletons reaches the level threshold with ads enabled, so
     * every use checks for null first.
     */
    public GUIObjectAnimated removeAdsButton;

    /**
     * Built in onEnter, not in init. Its current animation gates touch input, and its bones anchor
     * the text drawn in paint.
     */
    public SpineSkeleton levelClearSkeleton;
    /**
     * Victory-star skeleton. On each update its position and scale are copied from victoryBone, so
     * it moves with levelClearSkeleton.
     */
    public SpineSkeleton buttonsSkeleton;
    public SkeletonResources buttonResources;
    public SpineSkeleton leftPlayerSkeleton;
    public SpineSkeleton rightPlayerSkeleton;

    /**
     * Source of the world position and scale that update copies onto buttonsSkeleton.
     */
    public Bone victoryBone;
    /**
     * hudStarBone, currentLevelBone and coinBone give the position and scale for the meta-loop
     * star count, the level label and the collected coins in paint.
     */
    public Bone hudStarBone;
    public Bone currentLevelBone;
    public Bone coinBone;

    /**
     * Anchor for the tripled-coin offer text, which is drawn only when a bonus level is reached
     * and the reward is unclaimed.
     */
    public Bone rewardBone;

    /**
     * update moves this bone to 1000,1000 to push the watch-ads button out of view. Nothing in
     * this class moves it back.
     */
    public Bone watchAdsBone;

    public Point nextButtonPosition;

    /**
     * Set from computeNextLevel in onEnter. Values 1 to 3 pick star and player animations, and any
     * other value falls to the defaults in those switches.
     */
    public int starCount;
    /**
     * Meta-loop star total shown at hudStarBone. onEnter reads it before adding one star, and
     * animation event 11 re-reads it, so the shown number rises when that event fires.
     */
    public int playerCoins;
    /**
     * Set in onEnter once the level id plus one reaches minBonusLevel. It selects the _watchAd
     * animation variants and the reward text.
     */
    public boolean bonusLevelReached;
    /**
     * While true, pointerPressed and pointerReleased handle only the rating UI, and paint draws
     * the prompt over everything.
     */
    public boolean ratingPromptActive;
    /**
     * 0 until a star is tapped, then 1 to 5. Releasing the next button with 0 closes the prompt
     * without logging a bad rating.
     */
    public int userRating;
    /**
     * Set by exitToNextScreen and tryAutoExit. tryAutoExit checks it so it does not start the next
     * level a second time.
     */
    public boolean exiting;
    /**
     * Set only by the tripled-coin ad callback. It hides the watch-ads button and offer text, and
     * makes the next click use the plain exit animation.
     */
    public boolean tripleRewardClaimed;
    public int previousRank;
    /**
     * onEnter sets it to the larger of the stored rank and previousRank and writes it back.
     */
    public int bestRank;
    public int idleFrames;
    public GameFont levelFont;
    /**
     * Maps a touch point to the name of the levelClearSkeleton bounding box under it. It is
     * rebuilt with each initLevelClearSkeletons.
     */
    public CollisionSpine buttonCollision;

    /**
     * Rewarded-ad listener for the tripled coins. It is separate from this screen's own onAdShown,
     * which credits a different reward.
     */
    public AdEventListener tripleCoinsListener;

    /**
     * Hashed animation names on levelClearSkeleton. Each _watchAd id is the variant used while a
     * bonus level is reached and the tripled reward is unclaimed.
     */
    public int watchAdsClickId = PlatformService.hashString("watchAdsClick_watchAd");
    public int nextClickId = PlatformService.hashString("nextClick");
    public int nextClickWatchAdId = PlatformService.hashString("nextClick_watchAd");
    public int levelClearExitId = PlatformService.hashString("levelClearExit");
    public int levelClearEnterId = PlatformService.hashString("levelClearEnter");
    public int levelClearIdleId = PlatformService.hashString("levelClearIdle");
    public int levelClearExitWatchAdId = PlatformService.hashString("levelClearExit_watchAd");
    public int levelClearEnterWatchAdId = PlatformService.hashString("levelClearEnter_watchAd");
    public int levelClearIdleWatchAdId = PlatformService.hashString("levelClearIdle_watchAd");

    /**
     * init must run before createNextButton, because the button reads nextButtonPosition, which
     * init creates.
     */
    public ScreenLevelClear(int id, GameView view) {
        super(id, view); name = "ScreenLevelClear";
        BitmapCacher.loadLevelClearResources();
        this.init();
        SoundManager.stopAll();
        this.nextButton = this.createNextButton();
    }


    public static void noOpHook() {
    }

    /**
     * Puts OVERLAY_ALPHA back to its starting 255 after onEnter has lowered it to 190.
     */
    public static void resetOverlayAlpha() {
        OVERLAY_ALPHA = 255;
    }


    /**
     * Static setter that returns the value it stores. The anonymous ad listener uses it to set the
     * flag on the enclosing screen.
     */
    public static boolean setTripleRewardClaimed(ScreenLevelClear self, boolean value) {
        self.tripleRewardClaimed = value;
        return value;
    }

    public static SpineSkeleton getLevelClearSkeleton(ScreenLevelClear self) {
        return self.levelClearSkeleton;
    }

    /**
     * Saves the HUD's star level for the current level, then returns the stars stored for the
     * level whose id is one higher. onEnter keeps the result as starCount and saves it again.
     */
    public static int computeNextLevel() {
        LevelInfo.saveLevelStars(HUDManager.getStarLevel());
        return LevelInfo.getLevelStars(LevelInfo.getCurrentLevel().getId() + 1);
    }

    /**
     * The only place in this class that sets exitReady. tryAutoExit needs it to be true.
     */
    public static void setExitReady() {
        exitReady = true;
    }


    private void clearRatingPrompt() {
        this.ratingPromptActive = false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // While the rating prompt is shown, touches only select a rating or press its button
        if (this.ratingPromptActive) {
            // Each star is hit-tested with the full-star bitmap's size at its own position. The
            // first match wins, and setRating stores that star's number as userRating.
            if (this.isPointInBitmap(x, y, this.starPos1, BitmapCacher.reviewFullBitmap)) {
                this.setRating(1);
            } else if (this.isPointInBitmap(x, y, this.starPos2, BitmapCacher.reviewFullBitmap)) {
                this.setRating(2);
            } else if (this.isPointInBitmap(x, y, this.starPos3, BitmapCacher.reviewFullBitmap)) {
                this.setRating(3);
            } else if (this.isPointInBitmap(x, y, this.starPos4, BitmapCacher.reviewFullBitmap)) {
                this.setRating(4);
            } else if (this.isPointInBitmap(x, y, this.starPos5, BitmapCacher.reviewFullBitmap)) {
                this.setRating(5);
            } else if (this.nextButton.containsPoint(x, y)) {
                Game.playClickSound();
                this.nextButton.nextFrame();
            }

            // Returning here keeps the skeleton buttons and the remove-ads button from reacting
            // while the prompt is open.
            return;
        }

        // Only the two idle loops accept taps. During enter, click or exit animations touches are
        // ignored, so a second tap cannot restart a click that is already playing.
        if (this.levelClearSkeleton.currentAnimation == this.levelClearIdleId
                || this.levelClearSkeleton.currentAnimation == this.levelClearIdleWatchAdId) {
            String boneName = this.buttonCollision.getCollidedBoxName(x, y);
            if (boneName.equals("nextLevelBox")) {
                // The same bonusLevelReached and tripleRewardClaimed pair later picks the matching
                // exit variant when the click animation completes.
                if (this.bonusLevelReached) {
                    if (this.tripleRewardClaimed) {
                        this.levelClearSkeleton.setAnimation(this.nextClickId, 1);
                    } else {
                        this.levelClearSkeleton.setAnimation(this.nextClickWatchAdId, 1);
                    }
                } else {
                    this.levelClearSkeleton.setAnimation(this.nextClickId, 1);
                }
            }
            // Completion of this click animation in animationStateCompleteOfSkeleton opens the
            // rewarded ad for tripled coins.
            if (boneName.equals("watchAds_box")) {
                this.levelClearSkeleton.setAnimation(this.watchAdsClickId, 1);
            }
        }

        if (this.removeAdsButton != null && this.removeAdsButton.containsPoint(x, y)) {
            ScreenPoint sp = Game.screenPoint;
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Submits the rating when the release lands on the next button while the prompt is open.
        // The analytics call is wrapped so that a logging failure does not stop the rating from
        // being saved.
        if (this.ratingPromptActive && this.nextButton.containsPoint(x, y)) {
            try {
                DictionaryKeyValue analyticsValues = new DictionaryKeyValue();
                analyticsValues.put("UserRating", "" + this.userRating);
                analyticsValues.put("currency", ScoreManager.getTotalCoins());
                analyticsValues.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());
                analyticsValues.put("promptCount", Storage.getValue("rateAppPromptCount", "1"));
                AnalyticsManager.logEvent("RateApp", analyticsValues, false);
            } catch (Exception e) {
                Debug.print("Error while logging event");
            }

            // Saved for every rating, including 0, so the condition in onEnter never shows the
            // prompt again after any submission.
            Storage.saveValue("rateApp", "rated");
            this.ratingPromptActive = false;
            // For example, tapping the third star then releasing on the button gives rating 3,
            // which logs BadRating and shows a thank-you message. Only 5 opens the platform rating
            // flow, and 0 just closes the prompt.
            switch (this.userRating) {
                case 0:
                    this.clearRatingPrompt();
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                    this.sendBadRatingEvent();
                    PlatformService.showMessage("Cooking Restaurant", "Thank you for rating.");
                    return;
                case 5:
                    GameGDX.instance.platformUtilities.rateApp();
                    this.clearRatingPrompt();
            }
        }

    }

    @Override
    public void onResume() {
    }

    @Override
    public void update() {
        // The next level number is the current id plus one, matching the bonus check in onEnter.
        Level currentLevel = LevelInfo.getCurrentLevel();
        int nextLevelNumber = currentLevel.getId() + 1;
        // Hide the watch-ads button once the reward is claimed or before bonus levels
        if (this.tripleRewardClaimed || nextLevelNumber < minBonusLevel) {
            // The bone is moved every frame while the condition holds. For example, at level id 5
            // the next number is 6, which is below 7, so the button stays hidden.
            this.watchAdsBone.setPosition(1000.0F, 1000.0F);
        }
        if (this.buttonSelector != null) {
            this.buttonSelector.update();
        }

        PolygonMap.getInstance().update();
        CollisionManager.update();

        // onEnter arms this by setting pendingAction to 5.
        if (pendingAction == 5) {
            this.tryAutoExit();
        }

        if (this.removeAdsButton != null && !Game.adsDisabled) {
            // The scale is reapplied every frame before the button updates.
            this.removeAdsButton.skeleton.skeleton.getRootBone().setScale(1.5F);
            this.removeAdsButton.update();
        }

        BurstingConfettiGenerator.getInstance().update();
        ScoreManager.updateCombo();
        // Makes buttonsSkeleton follow victoryBone's world position and scale, so the stars move
        // with the main animation.
        this.buttonsSkeleton.skeleton.setX(this.victoryBone.getWorldX());
        this.buttonsSkeleton.skeleton.setY(this.victoryBone.getWorldY());
        this.buttonsSkeleton.skeleton.getRootBone().setScale(this.victoryBone.getWorldScaleX());
        if (this.leftPlayerSkeleton != null) {
            this.leftPlayerSkeleton.skeleton.getRootBone().setScale(skeletonScale);
            this.leftPlayerSkeleton.updateFrame();
        }

        if (this.rightPlayerSkeleton != null) {
            // A negative x scale mirrors the right player horizontally. Both players start at the
            // same point in init.
            this.rightPlayerSkeleton.skeleton.setScaleX(-1);
            this.rightPlayerSkeleton.skeleton.getRootBone().setScale(skeletonScale);
            this.rightPlayerSkeleton.updateFrame();
        }
        this.levelClearSkeleton.updateFrame();
        this.buttonsSkeleton.updateFrame();
        // Runs after levelClearSkeleton.updateFrame, so the boxes used in pointerPressed follow
        // the pose just computed.
        this.buttonCollision.update();
    }

    public void handleMessage(String playerState) {
    }

    public void handleEvent(int typeID, int subType, String params[]) {
    }

    /**
     * Sends the same payload as the RateApp event under the BadRating name. promptCount is read as
     * a string that defaults to 1.
     */
    public final void sendBadRatingEvent() {
        try {
            DictionaryKeyValue analyticsValues = new DictionaryKeyValue();
            analyticsValues.put("UserRating", "" + this.userRating);
            analyticsValues.put("currency", ScoreManager.getTotalCoins());
            analyticsValues.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());
            analyticsValues.put("promptCount", Storage.getValue("rateAppPromptCount", "1"));
            AnalyticsManager.logEvent("BadRating", analyticsValues, false);
        } catch (Exception e) {
            Debug.print("Error while logging event");
        }

    }

    /**
     * Needs nextButtonPosition from init, and the coordinates are truncated to int. nextFrame in
     * pointerPressed steps from the first bitmap to the second.
     */
    public final GUIObject createNextButton() {
        return GUIObject.fromFrames(1, (int) this.nextButtonPosition.x, (int) this.nextButtonPosition.y, new Bitmap[]{BitmapCacher.submitBitmap, BitmapCacher.submitPressedBitmap});
    }

    /**
     * Tests against a rectangle anchored at the top-left position. The comparisons are strict, so
     * edges miss; for example, with a 60-wide bitmap at x 472 only x from 473 to 531 hits.
     */
    public final boolean isPointInBitmap(int x, int y, Point position, Bitmap bitmap) {
        return (float) x > position.x && (float) x < position.x + (float) bitmap.getWidth() && (float) y > position.y && (float) y < position.y + (float) bitmap.getHeight();
    }

    /**
     * Needs buttonsSkeleton from init, because it sets that skeleton's tint flag. The meta-loop
     * flag picks both the main skeleton and whether the stars are tinted.
     */
    public final void initLevelClearSkeletons() {
        if (MetaLoopJsonInfo.showMetaLoop) {
            this.levelClearSkeleton = new SpineSkeleton(this, BitmapCacher.metaloopSkeleton);
            this.buttonsSkeleton.applyTint = false;
        } else {
            this.levelClearSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
            this.buttonsSkeleton.applyTint = true;
        }

        this.levelClearSkeleton.skeleton.setPosition((float) GameManager.worldWidth / 2.0F, (float) GameManager.worldHeight / 2.0F);
        this.buttonCollision = new CollisionSpine(this.levelClearSkeleton.skeleton);
        this.levelClearSkeleton.updateFrame();
        // Spine's findBone returns null for a name it does not find. update and paint dereference
        // these bones every frame, so the skeleton data must contain all six.
        this.victoryBone = this.levelClearSkeleton.skeleton.findBone("victoryBone");
        this.hudStarBone = this.levelClearSkeleton.skeleton.findBone("hudStar");
        this.currentLevelBone = this.levelClearSkeleton.skeleton.findBone("currentLevel");
        this.coinBone = this.levelClearSkeleton.skeleton.findBone("coin");
        this.watchAdsBone = this.levelClearSkeleton.skeleton.findBone("watchAdsBone");
        this.rewardBone = this.levelClearSkeleton.skeleton.findBone("reward");

        Level currentLevel = LevelInfo.getCurrentLevel();

        // The remove-ads button is only built once the next level number reaches
        // Game.removeAdsButtonLevel and ads are still enabled.
        if (currentLevel.getId() + 1 >= Game.removeAdsButtonLevel && !Game.adsDisabled) {
            Point buttonPosition = new Point(1110, 100);
            String[] buttonAnimations = new String[]{"removeAds", "removeAds", "removeAdsPressed", "removeAdsPressed"};
            this.removeAdsButton = GUIObjectAnimated.createWithSkeleton(12, new SpineSkeleton(this, this.buttonResources), buttonPosition.x, buttonPosition.y, buttonAnimations, this);
        }

        this.tripleCoinsListener = new AdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            // onEnter has already credited the coins once, so this adds twice the amount. For
            // example, collecting 40 shows 120 and adds 80 to the total; the collected amount then
            // becomes 120, which is what gets logged.
            public void onAdShown() {
                PlatformService.showOkDialog(1, "Congratulations", "You earned " + ScoreManager.getAmountCollected() * 3 + " coins");
                ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() + ScoreManager.getAmountCollected() * 2);
                ScoreManager.setAmountCollected(ScoreManager.getAmountCollected() * 3);
                ScoreManager.logCurrencySource("levelClear_tripleCoins", ScoreManager.getAmountCollected(), "NA", "NA");
                // Setting the flag hides the watch-ads bone and offer text on later frames. The
                // plain idle loop replaces the watch-ad idle.
                setTripleRewardClaimed(ScreenLevelClear.this, true);
                getLevelClearSkeleton(ScreenLevelClear.this).setAnimation(ScreenLevelClear.this.levelClearIdleId, true);
            }

            @Override
            public void onAdFailed() {
            }
        };
    }

    /**
     * Custom loading takes priority. Otherwise a level that is not dirty and not the last advances
     * in place; for example, with levelCount 50, id 48 advances and id 49 takes the final branch.
     * Every branch ends by disposing the bullet manager.
     */
    public final void exitToNextScreen() {
        if (ScreenLoading.isCustomLoading()) {
            Game.pushView(531);
        } else if (LevelInfo.getCurrentLevel().getId() < ViewLevelSelect.levelCount - 1 && !LevelInfo.getCurrentLevel().dirty) {
            ratingPromptActive = false;
            this.exiting = true;
            this.startNextLevel();
            GameManager.levelTransition = true;
        } else {
            if (MetaLoopJsonInfo.showMetaLoop) {
                ViewMetaLoop.resetStates();
                ViewMetaLoop.inStarTravel = true;
                Game.pushView(532);
            } else {
                Game.pushView(505);
            }
        }
        CustomBulletManager.getInstance().dispose();
    }

    public final void setRating(int rating) {
        this.userRating = rating;
        Game.playClickSound();
    }

    /**
     * The current level is marked cleared before the next one becomes current, and the view push
     * then starts the level that is now current.
     */
    public final void startNextLevel() {
        LevelInfo.getCurrentLevel().setCleared(true);
        LevelInfo.setCurrentLevel(LevelInfo.getNextLevel());
        if (MetaLoopJsonInfo.showMetaLoop) {
            ViewMetaLoop.resetStates();
            ViewMetaLoop.inStarTravel = true;
            Game.pushView(532);
        } else {
            Game.pushView(500);
        }
    }

    /**
     * Star counts other than 2 and 3, including 0, get the one-star pair. The null checks cover
     * the right player, which exists only past Game.secondPlayerLevel.
     */
    public final void playPlayerAnimations() {
        switch (this.starCount) {
            case 2:
                if (this.leftPlayerSkeleton != null) {
                    this.leftPlayerSkeleton.setAnimation(Player.twoStarPlayerAnimId, false);
                }
                if (this.rightPlayerSkeleton != null) {
                    this.rightPlayerSkeleton.setAnimation(Player.twoStarChefAnimId, false);
                }
                return;
            case 3:
                if (this.leftPlayerSkeleton != null) {
                    this.leftPlayerSkeleton.setAnimation(Player.threeStarPlayerAnimId, false);
                }
                if (this.rightPlayerSkeleton != null) {
                    this.rightPlayerSkeleton.setAnimation(Player.threeStarChefAnimId, false);
                }
                return;
            default:
                if (this.leftPlayerSkeleton != null) {
                    this.leftPlayerSkeleton.setAnimation(Player.oneStarPlayerAnimId, false);
                }
                if (this.rightPlayerSkeleton != null) {
                    this.rightPlayerSkeleton.setAnimation(Player.oneStarChefAnimId, false);
                }
        }
    }

    /**
     * A starCount outside 1 to 3 leaves buttonsSkeleton unchanged, so the isStarId completion
     * never switches it to the idle loop.
     */
    public final void playStarAnimations() {
        switch (this.starCount) {
            case 1:
                this.buttonsSkeleton.setAnimation(star1Id, false);
                return;
            case 2:
                this.buttonsSkeleton.setAnimation(star2Id, false);
                return;
            case 3:
                this.buttonsSkeleton.setAnimation(star3Id, false);
                return;
            default:
        }
    }

    @Override
    public void onAdLoaded() {
    }

    /**
     * Star number i is drawn full when userRating is at least i. For example, a rating of 3 fills
     * stars 1 to 3 and leaves 4 and 5 empty. The base bitmap is centred by halving its size with
     * integer division.
     */
    public final void drawRatingStars(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.rateUsBaseBitmap, this.centerPoint.x - (float) (BitmapCacher.rateUsBaseBitmap.getWidth() / 2), this.centerPoint.y - (float) (BitmapCacher.rateUsBaseBitmap.getHeight() / 2));
        if (this.userRating > 0) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, this.starPos1.x, this.starPos1.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, this.starPos1.x, this.starPos1.y);
        }

        if (this.userRating > 1) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, this.starPos2.x, this.starPos2.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, this.starPos2.x, this.starPos2.y);
        }

        if (this.userRating > 2) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, this.starPos3.x, this.starPos3.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, this.starPos3.x, this.starPos3.y);
        }

        if (this.userRating > 3) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, this.starPos4.x, this.starPos4.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, this.starPos4.x, this.starPos4.y);
        }

        if (this.userRating > 4) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, this.starPos5.x, this.starPos4.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, this.starPos5.x, this.starPos5.y);
        }

        this.nextButton.draw(spriteBatch);
    }

    /**
     * Disposes the timers and releases the points, then clears each field. deallocate calls it
     * before handing the screen to Deallocator.
     */
    public void releaseResources() {
        if (!this.disposed) {
            this.disposed = true;
            if (this.skeletonResources != null) {
                this.skeletonResources.dispose();
            }

            this.skeletonResources = null;
            if (this.hideTimer != null) {
                this.hideTimer.dispose();
            }

            this.hideTimer = null;
            if (this.centerPoint != null) {
                this.centerPoint.release();
            }

            this.centerPoint = null;
            if (this.starPos1 != null) {
                this.starPos1.release();
            }

            this.starPos1 = null;
            if (this.starPos2 != null) {
                this.starPos2.release();
            }

            this.starPos2 = null;
            if (this.starPos3 != null) {
                this.starPos3.release();
            }

            this.starPos3 = null;
            if (this.starPos4 != null) {
                this.starPos4.release();
            }

            this.starPos4 = null;
            if (this.starPos5 != null) {
                this.starPos5.release();
            }

            this.starPos5 = null;
            if (this.delayTimer != null) {
                this.delayTimer.dispose();
            }

            this.delayTimer = null;
            if (this.nextButtonPosition != null) {
                this.nextButtonPosition.release();
            }

            this.nextButtonPosition = null;
            this.disposed = false;
        }
    }

    /**
     * Runs only at level id 1. The stored flag keeps the event to one send, and the flag is saved
     * even when logging throws.
     */
    public final void sendTutorialAnalytics() {
        if (LevelInfo.getCurrentLevel().getId() == 1) {
            if (Storage.getValue("TutorialAnalyticSent", "false").equals("false")) {
                try {
                    AnalyticsManager.logEvent("TutorialComplete", new DictionaryKeyValue(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Storage.saveValue("TutorialAnalyticSent", "true");
            }
        }

    }

    public final void tryAutoExit() {
        // With the values onEnter sets, idleFrames must equal exactly 190. exitReady must also be
        // set, and no exit may already have started.
        if (this.idleFrames == OVERLAY_ALPHA && !this.exiting && exitReady) {
            this.ratingPromptActive = false;
            this.exiting = true;
            startNextLevel();
        }

    }

    @Override
    public void deallocate() {
        releaseResources();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void animationEventOfSkeleton(int eventID, float arg1, String stringArg) {
        // Event 11 refreshes playerCoins, which was read before onEnter added a star, so the shown
        // count includes the new star.
        if (eventID == 11) {
            this.playerCoins = PlayerProfile.getMetaLoopStars();
        }

    }

    @Override
    public void onAdClosed() {
    }

    /**
     * Credits ComboManager's reward amount to the wallet. The tripled-coin ad goes through
     * tripleCoinsListener, not this method.
     */
    public void onAdShown() {
        Debug.print("ADDED REWARD....");
        PlayerWallet.add(ComboManager.getRewardAmount(), 1);
    }

    public void onGUIObjectDisabled(GUIObjectAnimated ob) {
        return;
    }

    @Override
    public void onAdFailed() {
    }

    public void onGUIObjectPressed(GUIObjectAnimated ob) {
        // Responds only to the remove-ads button and only while ads are enabled.
        if (this.removeAdsButton != null && ob == this.removeAdsButton && !Game.adsDisabled) {
            InformationCenter.purchaseProduct("removeAds", 100, 2, 1);
        }

        return;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        // When any of the three chef result animations finishes, the right player switches to its
        // looping idle.
        if (animID != Player.twoStarChefAnimId && animID != Player.threeStarChefAnimId && animID != Player.oneStarChefAnimId) {
            if (animID == Player.twoStarChefAnimId || animID == Player.threeStarChefAnimId) {
                this.rightPlayerSkeleton.setAnimation(Constants.Player.PLAYER_TWO_IDLE, true);
            }
        } else {
            this.rightPlayerSkeleton.setAnimation(Constants.Player.PLAYER_TWO_IDLE, true);
        }

        // Likewise, when any of the three player result animations finishes, the left player
        // switches to its looping idle.
        if (animID != Player.twoStarPlayerAnimId && animID != Player.threeStarPlayerAnimId && animID != Player.oneStarPlayerAnimId) {
            if (animID == Player.twoStarPlayerAnimId || animID == Player.threeStarPlayerAnimId) {
                this.leftPlayerSkeleton.setAnimation(Constants.Player.PLAYER_ONE_IDLE, true);
            }
        } else {
            this.leftPlayerSkeleton.setAnimation(Constants.Player.PLAYER_ONE_IDLE, true);
        }

        if (isStarId(animID)) {
            this.buttonsSkeleton.setAnimation(victoryStarIdleId, true);
        }

        // A click completion picks the exit variant using the current flags. If the reward was
        // claimed meanwhile, the plain exit plays.
        if (animID == this.nextClickId || animID == this.nextClickWatchAdId) {
            if (this.bonusLevelReached && !this.tripleRewardClaimed) {
                this.levelClearSkeleton.setAnimation(this.levelClearExitWatchAdId, false);
            } else {
                this.levelClearSkeleton.setAnimation(this.levelClearExitId, false);
            }
        }

        // Only a completed exit animation leaves the screen, so the click and exit animations
        // always finish before the next view is pushed.
        if (animID == this.levelClearExitId || animID == this.levelClearExitWatchAdId) {
            this.exitToNextScreen();
            return;
        }

        // The watch-ad idle loop keeps the screen tappable while the rewarded ad runs. Its
        // callback later switches to the plain idle.
        if (animID == this.watchAdsClickId) {
            this.levelClearSkeleton.setAnimation(this.levelClearIdleWatchAdId, true);
            Game.showRewardedAd("TripleEarnedReward", this.tripleCoinsListener, "LvlClrScrn-TripleEarnedReward");
            return;
        }
        // Star animations start only after the enter animation finishes, and both enter variants
        // lead to their matching idle loop.
        if (animID == this.levelClearEnterId) {
            this.playStarAnimations();
            this.levelClearSkeleton.setAnimation(this.levelClearIdleId, true);
            return;
        }

        if (animID == this.levelClearEnterWatchAdId) {
            this.playStarAnimations();
            this.levelClearSkeleton.setAnimation(this.levelClearIdleWatchAdId, true);
        }

    }

    @Override
    public void onEnter() {
        // Runs before initLevelClearSkeletons, which reads MetaLoopJsonInfo.showMetaLoop to choose
        // the skeleton.
        MetaLoopJsonInfo.applyPendingJson();
        this.initLevelClearSkeletons();
        ViewLeaderBoard.forceFetch = true;
        ScoreManager.pauseTimer();
        Level currentLevel = LevelInfo.getCurrentLevel();
        int currentLevelNumber = currentLevel.getId();
        // The level bundle is skipped when Game.bundleIndex equals -999.
        if (Game.bundleIndex != -999) {
            AssetsBundleManager.updateLevelBundle(LevelInfo.getMissionFolder(currentLevel));
        }

        // Caching is requested only when the ad is neither cached nor loading, so repeated entries
        // do not start duplicate requests.
        if (!Game.adsDisabled && !AdManager.isAdCached("middle") && !AdManager.isAdLoading("middle")) {
            System.out.println("<<AdFlow>> Level clear >>  downloading middle...");
            AdManager.cacheAd("middle");
        }
        // Clears any earlier ready state, so tryAutoExit waits for a new setExitReady call.
        exitReady = false;

        BurstingConfettiGenerator.getInstance().setActive(false);
        BurstingConfettiGenerator.getInstance().setActive(true);
        this.starCount = computeNextLevel();
        // The collected coins are credited once here. For example, a total of 500 with 40
        // collected becomes 540, and a later tripled reward adds another 80.
        ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() + ScoreManager.getAmountCollected());
        ScoreManager.logCurrencySource("levelClear", ScoreManager.getAmountCollected(), "NA", "NA");
        MusicManager.startMusic();
        InputToGameMapper.setMenuMode(true);
        LevelInfo.saveLevelStars(this.starCount);
        currentLevel.setCleared(true);
        // The next level is unlocked only when this is not the last level by index.
        if (currentLevelNumber < ViewLevelSelect.levelCount - 1) {
            LevelInfo.unlockNextLevel();
        }

        this.sendTutorialAnalytics();

        // These three lines arm tryAutoExit for this visit.
        this.idleFrames = 0;
        pendingAction = 5;
        OVERLAY_ALPHA = 190;

        // Keeps the larger of the stored rank and previousRank. For example, a stored 3 and a
        // previous 5 save 5.
        this.bestRank = LevelInfo.getLevelRank(currentLevel);
        if (this.previousRank > this.bestRank) {
            this.bestRank = this.previousRank;
        }

        LevelInfo.setLevelRank(currentLevel, this.bestRank);
        Debug.print(" level RANK " + this.previousRank);
        Debug.print(" Best RANK " + this.bestRank);
        this.playPlayerAnimations();
        // This threshold also picks the enter variant below. Completion of that enter animation in
        // turn picks the idle variant, and the idle decides which click and exit animations
        // follow.
        if (currentLevel.getId() + 1 >= minBonusLevel) {
            this.bonusLevelReached = true;
        }
        if (this.bonusLevelReached) {
            this.levelClearSkeleton.setAnimation(this.levelClearEnterWatchAdId, false);
        } else {
            this.levelClearSkeleton.setAnimation(this.levelClearEnterId, false);
        }
        // Dirty levels do not update the latest-cleared record; paint labels them "Bonus Level".
        if (!currentLevel.dirty) {
            LevelInfo.saveLatestLevelCleared(currentLevelNumber);
        }
        SoundManager.playSound(Constants.SOUND.LEVEL_CLEAR, 1.0F, false);
        // Config format: "<first prompt level>-<enabled flag>"
        String[] ratingParts = Game.rateAppConfig.split("-");
        // For example, "5-true" gives 4, so prompting starts at level id 4 unless the rating was
        // already saved. Boolean.parseBoolean reads anything but "true" as false, and a config
        // without "-" has no second part.
        int unlockLevel = Integer.parseInt(ratingParts[0]) - 1;
        this.ratingPromptActive = Boolean.parseBoolean(ratingParts[1]) && currentLevel.getId() >= unlockLevel && !Storage.getValue("rateApp", "").equals("rated");
        if (this.ratingPromptActive) {
            // The count goes up on each prompted clear and is stored as a string that starts from
            // 0.
            int previousPromptCount = Integer.parseInt(Storage.getValue("rateAppPromptCount", "0"));
            ++previousPromptCount;
            Storage.saveValue("rateAppPromptCount", "" + previousPromptCount);
        }

        // Read before the star is added. Animation event 11 re-reads the value after the addition.
        this.playerCoins = PlayerProfile.getMetaLoopStars();
        PlayerProfile.addMetaLoopStars(1);

        try {
            DictionaryKeyValue analyticsValues = new DictionaryKeyValue();
            analyticsValues.put("lives", "NA");
            analyticsValues.put("currency", "" + ScoreManager.getTotalCoins());
            analyticsValues.put("level", "" + currentLevel.getId());
            analyticsValues.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());
            analyticsValues.put("attempt", "NA");
            AnalyticsManager.logEvent("Level_Clear", analyticsValues, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Level clear Event");
        }

    }

    @Override
    public void onExit() {
    }

    public void onScroll(int id, int x) {
    }

    @Override
    public void init() {
        // Builds the star skeleton and the button resources before onEnter, whose
        // initLevelClearSkeletons sets the tint on that skeleton.
        this.buttonResources = new SkeletonResources("Images/GUI/buttons", 0.9F);
        this.buttonsSkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
        this.buttonsSkeleton.skeleton.setPosition((float) GameManager.worldWidth / 2.0F, (float) GameManager.worldHeight / 2.0F);
        this.buttonsSkeleton.updateFrame();
        BitmapCacher.loadLevelClearGUI();
        this.leftPlayerSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearPlayerSkeleton);
        this.leftPlayerSkeleton.skeleton.setPosition((float) GameManager.worldWidth / 2.6F, (float) GameManager.worldHeight);
        this.leftPlayerSkeleton.updateFrame();
        Level currentLevel = LevelInfo.getCurrentLevel();
        // The right player exists only once the next level number reaches Game.secondPlayerLevel;
        // everything that uses it checks for null.
        if (currentLevel.getId() + 1 >= Game.secondPlayerLevel) {
            this.rightPlayerSkeleton = new SpineSkeleton(this, BitmapCacher.chefGuiSkeleton);
            this.rightPlayerSkeleton.skeleton.setPosition((float) GameManager.worldWidth / 2.6F, (float) GameManager.worldHeight);
            this.rightPlayerSkeleton.updateFrame();
        }

        this.exiting = false;
        // levelFont keeps a font that is already set and falls back to Game.titleFont only when it
        // is null.
        if (this.levelFont == null) {
            this.levelFont = Game.titleFont;
        }

        this.hideTimer = new Timer(2.0F);
        this.centerPoint = new Point(GameManager.worldWidth / 2, GameManager.worldHeight / 2);
        this.starPos1 = new Point(472.0F, 411.0F);
        this.starPos2 = new Point(544.0F, 411.0F);
        this.starPos3 = new Point(616.0F, 411.0F);
        this.starPos4 = new Point(688.0F, 411.0F);
        this.starPos5 = new Point(760.0F, 411.0F);
        // Started immediately, unlike hideTimer.
        this.delayTimer = new Timer(2.0F);
        this.delayTimer.start();
        this.nextButtonPosition = new Point((float) GameManager.worldWidth / 2.0F, 607.0F);
        this.buttonSelector = new ButtonSelector();
    }

    /**
     * Forwards keys to the selector. Key 118 on a selected button simulates a touch at its centre,
     * so keys go through the same hit tests as touches.
     */
    @Override
    public void keyPressed(int id) {
        if (this.buttonSelector != null) {
            this.buttonSelector.keyPressed(id);
            if (id == 118 && this.buttonSelector.getSelectedButton() != null) {
                this.pointerPressed(0, (int) this.buttonSelector.getSelectedButton().getCenterX(), (int) this.buttonSelector.getSelectedButton().getCenterY());
            }
        }

    }

    @Override
    public void keyReleased(int id) {
        if (this.buttonSelector != null) {
            this.buttonSelector.keyReleased(id);
            // Releasing key 118 mirrors the press, which lets it submit the rating through
            // pointerReleased.
            if (id == 118 && this.buttonSelector.getSelectedButton() != null) {
                this.pointerReleased(0, (int) this.buttonSelector.getSelectedButton().getCenterX(), (int) this.buttonSelector.getSelectedButton().getCenterY());
            }
        }

    }

    @Override
    public void pointerMoved(int x, int y) {
        if (this.buttonSelector != null) {
            this.buttonSelector.pointerMoved(x, y);
        }

    }

    @Override
    public void onBackPressed() {
        // Dismisses the prompt without saving a rating, so a later eligible clear can show it
        // again.
        if (this.ratingPromptActive) {
            this.ratingPromptActive = false;
        }

    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        PolygonMap.getInstance().paint(spriteBatch);
    }

    /**
     * Layers from back to front: the HUD, a dimming rectangle reaching 500 units past each world
     * edge, confetti, the main skeleton, text on its bones, the stars, the players, the remove-ads
     * button, and finally the rating prompt with a second dimming rectangle.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        HUDManager.render(spriteBatch);
        Bitmap.fillRect(spriteBatch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 200);
        BurstingConfettiGenerator.getInstance().paint(spriteBatch);
        SpineSkeleton.render(spriteBatch, this.levelClearSkeleton.skeleton);
        Game.hudFont.draw(spriteBatch, playerCoins + "", this.hudStarBone.getWorldX(), this.hudStarBone.getWorldY(), this.hudStarBone.getWorldScaleX());
        // This local shadows the field starCount and holds the level label: the level id, or
        // "Bonus Level" for a dirty level.
        String starCount = LevelInfo.getCurrentLevel().getId() + "";
        if (LevelInfo.getCurrentLevel().dirty) {
            starCount = "Bonus Level";
        }
        this.levelFont.draw(spriteBatch, starCount, this.currentLevelBone.getWorldX(), this.currentLevelBone.getWorldY(), this.currentLevelBone.getWorldScaleX());
        String currentCoins = ScoreManager.getAmountCollected() + "";
        Game.hudFont.draw(spriteBatch, currentCoins, this.coinBone.getWorldX(), this.coinBone.getWorldY(), this.coinBone.getWorldScaleX());
        // Shows three times the collected coins, matching what the tripled-coin ad credits. The
        // meta-loop layout drops the "GET FREE" prefix.
        String rewardCoins = ScoreManager.getAmountCollected() * 3 + "";
        if (this.bonusLevelReached && !this.tripleRewardClaimed) {
            if (MetaLoopJsonInfo.showMetaLoop) {
                Game.rewardFont.draw(spriteBatch, rewardCoins + "~", this.rewardBone.getWorldX(), this.rewardBone.getWorldY(), this.rewardBone.getWorldScaleX());
            } else {
                Game.rewardFont.draw(spriteBatch, "GET FREE " + rewardCoins + "~", this.rewardBone.getWorldX(), this.rewardBone.getWorldY(), this.rewardBone.getWorldScaleX());
            }
        }

        SpineSkeleton.render(spriteBatch, this.buttonsSkeleton.skeleton);
        if (this.leftPlayerSkeleton != null) {
            SpineSkeleton.render(spriteBatch, this.leftPlayerSkeleton.skeleton);
        }

        if (this.rightPlayerSkeleton != null) {
            SpineSkeleton.render(spriteBatch, this.rightPlayerSkeleton.skeleton);
        }

        if (this.removeAdsButton != null && !Game.adsDisabled) {
            this.removeAdsButton.draw(spriteBatch);
        }

        if (this.ratingPromptActive) {
            Bitmap.fillRect(spriteBatch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 200);
            this.drawRatingStars(spriteBatch);
        }

    }
}
