/*
 * Offers coins for watching a rewarded ad, shown as a Spine popup whose amount and source are set
 * through setReward before it appears. Tapping recover plays a press animation; when it finishes,
 * the popup returns to idle and requests a rewarded ad with itself as the listener. onAdShown then
 * credits the wallet, shows a congratulation dialog and logs the currency source, while the load,
 * close and failure callbacks do nothing. Tapping close plays the exit animation, whose completion
 * closes the screen.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenRecoveryReward extends Screen implements AdEventListener {

    public static final int enterAnim = PlatformService.hashString("enter");
    public static final int exitAnim = PlatformService.hashString("exit");
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int recoverPressedAnim = PlatformService.hashString("recoverPressed");

    /**
     * Stored as a float but set from an int and truncated back to int for display, the dialog and
     * logging. For example, setReward(50, "lose") draws "~50".
     */
    public float rewardAmount;
    /**
     * Appended to "ScreenRecoveryReward_" to form the ad placement and the currency log tag; for
     * example, "lose" gives "ScreenRecoveryReward_lose".
     */
    public String rewardSource;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone recoverCostBone;
    public Bone coinCountBone;
    public GameFont greenFont;

    public GameFont recoverCostFont;

    public ScreenRecoveryReward(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenRecoveryReward";
        SkeletonResources skeletonResources;

        // Scaled with the quitScreenScale entry, the same key ScreenQuit uses.
        skeletonResources = new SkeletonResources("Images/GUI/recoevrPopup_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("quitScreenScale")));

        this.skeleton = new SpineSkeleton(this, skeletonResources);
        this.collision = new CollisionSpine(this.skeleton.skeleton);

        this.skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        skeleton.setAnimation(enterAnim, false);
        recoverCostBone = skeleton.skeleton.findBone("recoverCost");
        coinCountBone = skeleton.skeleton.findBone("coinCount");

        // Font load failures are only printed, so construction still finishes.
        try {
            greenFont = new GameFont("fonts/ludo/greenFont/fonts");
            recoverCostFont = new GameFont("fonts/ludo/recoverCostFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String str = collision.getCollidedBoxName(x, y);
        if(str.equals("recoverCostBox")) {
            Game.playClickSound();
            // These guards stop repeated taps from restarting a running animation, so each
            // completed press requests the ad only once.
            if(skeleton.currentAnimation!=recoverPressedAnim) {
                skeleton.setAnimation(recoverPressedAnim, false);
            }
        } else if(str.equals("closeBox")){
            Game.playClickSound();
            if(skeleton.currentAnimation!=exitAnim) {
                skeleton.setAnimation(exitAnim, false);
            }
        }

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void onUserSelection(int requestCode, int resultCode, String[] results) {

    }

    public void setReward(int amount, String rewardSource) {
        rewardAmount = amount;
        this.rewardSource = rewardSource;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdShown() {
        // Coins are credited in the shown callback; the closed and failed callbacks add nothing.
        PlayerWallet.add(rewardAmount, 1);
        PlatformService.showOkDialogChecked("You won!", "Congratulations You won ~" + (int) rewardAmount + " Coins");
        ScoreManager.logCurrencySource("ScreenRecoveryReward_" + rewardSource, (int) rewardAmount, "NA", "NA");
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        if(animation == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
        } else if(animation == recoverPressedAnim) {
            // Idle is resumed before the ad request, so the popup stays open and recover can be
            // tapped again afterwards.
            skeleton.setAnimation(idleAnim, true);
            Game.showRewardedAd("ScreenRecoveryReward_" + rewardSource, this, "ScreenRecoveryReward_" + rewardSource);
        } else if(animation == exitAnim) {
            gameView.showScreen(null, false);
        }
    }

    @Override
    public void onEnter() {
        // Enter restarts from the beginning on every showing, and the skeleton is advanced twice
        // before the first paint.
        skeleton.setAnimation(enterAnim, false);
        skeleton.updateFrame();
        skeleton.updateFrame();
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void onExit() {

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
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        // Both fonts draw the same amount: greenFont at the recoverCost bone and recoverCostFont
        // at the coinCount bone.
        greenFont.drawCenteredScaled(polygonSpriteBatch, "~" + (int)rewardAmount, recoverCostBone.getWorldX(), recoverCostBone.getWorldY(), recoverCostBone.getWorldScaleX());
        recoverCostFont.drawCenteredScaled(polygonSpriteBatch, "~" + (int)rewardAmount, coinCountBone.getWorldX(), coinCountBone.getWorldY(), coinCountBone.getWorldScaleX());

    }

    @Override
    public void deallocate() {

    }
}
