/*
 * Shows an offline popup as a Spine skeleton over a dimmed backdrop, with a try-again box and a
 * remove-ads box. onEnter logs an analytics impression, pauses sounds, restarts the entry
 * animation and picks the status text key that update reapplies every frame. A tap only chooses a
 * click animation. animationStateCompleteOfSkeleton then, by animation id, returns to idle, grants
 * offline levels and closes, or checks the remove-ads purchase. update also plays the exit
 * animation once an ad is ready or ads are disabled, and exit completion resumes sounds and hides
 * the screen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

/**
 * Offline popup. Taps only start an animation, and animationStateCompleteOfSkeleton does the
 * real work once that animation finishes.
 */
public class ScreenNoInternet extends Screen {
    /**
     * Animation ids are hashes of the animation names, compared with skeleton.currentAnimation and
     * with the id passed to animationStateCompleteOfSkeleton.
     */
    public static final int entryAnimId = PlatformService.hashString("entry");
    public static final int exitAnimId = PlatformService.hashString("exit");
    public static final int idleAnimId = PlatformService.hashString("idle");
    public static final int tryAgainClick1AnimId = PlatformService.hashString("tryAgainClick1");
    public static final int tryAgainClick2AnimId = PlatformService.hashString("tryAgainClick2");
    public static final int noAdClickAnimId = PlatformService.hashString("noAdClick");
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Attachment name for the "text" slot. It is null until onEnter sets it to "text1", or to
     * "text2" when the offline wallet reports ads blocked.
     */
    public String statusTextKey;
    public Timer retryTimer = new Timer(2f);
    /**
     * Looked up by name in the constructor and moved in update to hide the no-ad button when no
     * remove-ads SKU is configured.
     */
    public Bone tryAgainBone;
    public Bone noAdBone;


    public ScreenNoInternet(int viewId, GameView gameView) {
        super(viewId, gameView);
        this.name = "ScreenNoInternet";
        SkeletonResources resources = new SkeletonResources("Images/GUI/internetDisconnect_skeleton_offlineWallet", 1);
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);
        // Centres the skeleton at half of worldWidth and worldHeight.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        // Entry also restarts in onEnter; when it completes, animationStateCompleteOfSkeleton
        // switches to looping idle.
        skeleton.setAnimation(entryAnimId, false);
        retryTimer.start();
        SoundManager.loadLudoCoreSounds();
        // Spine's findBone returns null for a missing name, and update dereferences both bones, so
        // the skeleton must contain bones named "tryAgain" and "noAd".
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");

    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // The name of the hit box under the pointer picks the action; any other name does nothing.
        String hitName = collision.getCollidedBoxName(x, y);
        if (hitName.equals("tryAgain_box")) {
            // Connectivity is read at press time. Online, tryAgainClick1 plays, and its completion
            // adds offline levels and closes. Offline, a sound plays and tryAgainClick2 returns to
            // idle. The currentAnimation checks stop repeated taps from restarting an animation or
            // replaying the sound.
            if (GameGDX.instance.platformUtilities.isConnected()) {
                if (skeleton.currentAnimation != tryAgainClick1AnimId)
                    skeleton.setAnimation(tryAgainClick1AnimId, false);
            } else {
                if (skeleton.currentAnimation != tryAgainClick2AnimId) {
                    SoundManager.playSoundSimple(152, false);
                    skeleton.setAnimation(tryAgainClick2AnimId, false);
                }
            }

        } else if (hitName.equals("noAd_box")) {
            if (skeleton.currentAnimation != noAdClickAnimId)
                skeleton.setAnimation(noAdClickAnimId, false);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void update() {
        // The popup dismisses itself as soon as an ad can be shown or ads are disabled. The guard
        // keeps exit from being restarted every frame, so it can finish and reach the completion
        // handler.
        if (AdManager.isAdReady() || Game.adsDisabled) {
            if (skeleton.currentAnimation != exitAnimId)
                skeleton.setAnimation(exitAnimId, false);
        }
        skeleton.updateFrame();
        collision.update();
        // The null test runs first, so the string calls never see null. For a missing, "NA" or
        // empty SKU, the no-ad bone is moved far out of view and the try-again bone goes to x 0.
        if (OfflineLevelWallet.removeAdsSku == null || OfflineLevelWallet.removeAdsSku.equalsIgnoreCase("NA") || OfflineLevelWallet.removeAdsSku.equals("")) {
            noAdBone.setPosition(-99999, 9999999f);
            tryAgainBone.setX(0);
        }
        // This is reapplied every frame from the key chosen in onEnter.
        skeleton.skeleton.setAttachment("text", statusTextKey);
    }

    public void onText(String s) {

    }

    @Override
    public void onUserSelection(int dialogID, int buttonID, String[] checkboxText) {

    }

    /**
     * Sends one event with the current level name, live connectivity and the last unlocked level
     * as a string. Any exception, including from a missing current level, is swallowed so the
     * popup still opens.
     */
    public final void sendNoInternetImpression() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getName());
            dictionaryKeyValue.put("isInternetConnected", Utility.isInternetConnected());
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastLevelUnlocked() + "");
            AnalyticsManager.logEvent("forcedInternetPopUp_impression", dictionaryKeyValue, false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void deallocate() {
        // Fields are nulled after release, so a second deallocate skips both disposals.
        if (collision != null)
            collision.deallocate();
        collision = null;
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // Dispatch on the animation that just finished; taps and update only choose which
        // animation runs.
        if (id == entryAnimId) {
            skeleton.setAnimation(idleAnimId, true);
        } else if (id == tryAgainClick1AnimId) {
            // Successful retry: resume sounds, credit offline levels and hide the screen, then
            // play exit, whose completion resumes sounds and hides the screen again.
            SoundManager.resumeAll();
            OfflineLevelWallet.addOfflineLevels();
            gameView.showScreen(null, false);
            skeleton.setAnimation(exitAnimId, false);
        } else if (id == tryAgainClick2AnimId) {
            skeleton.setAnimation(idleAnimId, true);
        } else if (id == noAdClickAnimId) {
            skeleton.setAnimation(idleAnimId, true);
            // Connectivity is rechecked here through Utility rather than platformUtilities. When
            // offline, a failure dialog with id 1010 is shown and no purchase check happens.
            if (!Utility.isInternetConnected()) {
                IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                return;
            }
            // "remove_ads" remains the SKU if the remote config string is absent, is not JSON or
            // lacks "remove_ads_sku", because those cases throw into the empty catch.
            String sku = "remove_ads";
            try {
                sku = new JSONObject(Game.getRemoteConfigString(ExtensionConstants.noInternetConfigKey)).getString("remove_ads_sku");
            } catch (Exception ignored) {
            }
            // The listener ignores the result, so this screen does not react to the purchase
            // outcome.
            IAPManager.checkPurchase(sku, new IAPPurchaseListener() {
                @Override
                public void onPurchaseResult(String result) {

                }
            }, false);
        } else if (id == exitAnimId) {
            SoundManager.resumeAll();
            gameView.showScreen(null, false);
        }

    }

    @Override
    public void onEnter() {
        // Sounds are paused here and resumed only on the exit or successful-retry completions.
        sendNoInternetImpression();
        SoundManager.pauseAll();
        skeleton.setAnimation(entryAnimId, false);
        statusTextKey = "text1";
        if (OfflineLevelWallet.isAdBlocked()) {
            statusTextKey = "text2";
        }

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void init() {

    }


    @Override
    public void keyPressed(int keycode) {

    }

    @Override
    public void keyReleased(int keycode) {

    }

    public void onCountdownTick() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The black fill starts at -0.2 of each world dimension and spans 1.4 of it, so it
        // overhangs every edge by 20%. For example, with worldWidth 1000 it covers x from -200 to
        // 1200.
        Bitmap.fillRect(polygonSpriteBatch, 0 - GameManager.worldWidth * 0.2f, 0 - GameManager.worldHeight * 0.2f, GameManager.worldWidth * 1.4f, GameManager.worldHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
    }
}
