/*
 * Runs a welcome-back popup that grants coins: a Spine skeleton with a coin button and a watch-ad
 * button, each labelled with its amount. onEnter computes the reward, taps in pointerReleased
 * start press animations, and animationStateCompleteOfSkeleton acts when those finish. The coin
 * button pays the base amount, while the ad button opens a rewarded ad whose onAdShown callback
 * pays the amount times adRewardMultiplier. Both payouts spawn coins, log the currency source and
 * play the in animation, whose completion calls showScreen(null, false); the closing flag blocks
 * further taps once a payout starts.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenWeclomeBackReward extends Screen implements AdEventListener {
    /**
     * Reward tuning: the amount is rewardHoursFactor times rewardTimeFactor, bounded by minReward
     * and maxReward, and the ad pays adRewardMultiplier times that amount.
     */
    public static float minReward = 100, maxReward= 5000, minMultiplier = 1;
    public static float rewardTimeFactor = 60, adRewardMultiplier = 2;
    public static float rewardHoursFactor = 3;
    public static boolean rewardShown = false;
    public int rewardAmount;
    public GameFont font;
    public SpineSkeleton skeleton;
    public Bone coinBone;
    public Bone watchAdBone;
    public CollisionSpine collision;
    public static boolean adWatched = false;
    public static boolean rewardClaimed = false;
    /**
     * closing is cleared on each onEnter and set once a payout begins, after which pointerReleased
     * ignores taps.
     */
    private boolean closing = false;

    public static int outAnimId, idleAnimId, buttonPressedAnimId, watchAdPressedAnimId,inAnimId;

    public ScreenWeclomeBackReward(int id, GameView c) {
        super(id, c);
        try {
            font = new GameFont("fonts\\ludo\\nameFont\\fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.name = "ScreenWeclomeBackReward";
        skeleton = new SpineSkeleton(this,new SkeletonResources("Images/GUI/welcomeBackScreen/comebackPopUp",1));
        coinBone =  skeleton.skeleton.findBone("coin");
        watchAdBone = skeleton.skeleton.findBone("watchAd");
        // The animation ids are static but assigned by each constructor, from hashes of the
        // skeleton's animation names.
        outAnimId = PlatformService.hashString("out"); idleAnimId = PlatformService.hashString("idle"); buttonPressedAnimId = PlatformService.hashString("buttonPressed");
        watchAdPressedAnimId = PlatformService.hashString("watchAdPressed");
        inAnimId = PlatformService.hashString("in");
        skeleton.setAnimation(outAnimId,1);
        skeleton.skeleton.setPosition(GameManager.worldWidth/2,GameManager.worldHeight/2);
        collision = new CollisionSpine(skeleton.skeleton);

    }

    @Override
    public void keyPressed(int gameState) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch pbg) {

    }

    @Override
    public void paint(PolygonSpriteBatch pbg) {
        SpineSkeleton.render(pbg,skeleton.skeleton);
        collision.paint(pbg, Point.ZERO);
        // Example: with rewardAmount 180 and multiplier 2, the coin bone shows "~ 180" and the
        // watch-ad bone "~ 360"; each label is drawn at scale 0.8 and centred on its bone by
        // subtracting half its scaled width and height.
        String text = "~ "+rewardAmount;
        float width = font.getStringWidth(text) * 0.8f;
        float height = font.getHeight() * 0.8f;
        font.draw(pbg, text, coinBone.getWorldX() - width / 2, coinBone.getWorldY() - height / 2, 0.8f);
        text = "~ "+((int) (rewardAmount * adRewardMultiplier));
        width = font.getStringWidth(text) * 0.8f;
        height = font.getHeight() * 0.8f;
        font.draw(pbg, text, watchAdBone.getWorldX() - width / 2, watchAdBone.getWorldY() - height / 2, 0.8f);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int timelineID) {
        super.animationStateCompleteOfSkeleton(timelineID);
        // The opening out animation hands over to the idle loop when it ends.
        if(timelineID == outAnimId)
            skeleton.setAnimation(idleAnimId,-1);
        else if(timelineID == buttonPressedAnimId) {
            // Ten coins land within ±70 by ±50 of (worldWidth / 2, worldHeight / 2).
            for (int j = 0; j < 10; j++) LudoMenuView.instance.spawnCoin(GameManager.worldWidth / 2.0f + PlatformService.randomIntInRange(-70, 70),
                    GameManager.worldHeight / 2.0f + PlatformService.randomIntInRange(-50, 50));
            // The base reward is logged and added to the wallet only after the press animation
            // finishes; the in animation then plays, and its completion leaves the screen.
            ScoreManager.logCurrencySource("ScreenWelcomeBackWithoutAD",rewardAmount,"NA","NA");
            PlayerWallet.add(rewardAmount,1);
            skeleton.setAnimation(inAnimId, 1);
        }
        else if(timelineID == watchAdPressedAnimId){
            // The skeleton is back on idle before the ad opens; payment waits for onAdShown, and
            // the other ad callbacks do nothing, so without it the popup stays open on idle.
            skeleton.setAnimation(idleAnimId,-1);
            Game.showRewardedAd("welcomeBackReward",this,"welcomeBackReward");
        }
        else if(timelineID == inAnimId) {
            gameView.showScreen(null,false);
        }
    }

    @Override
    public void onUserSelection(int message, int param, String[] extraInfo) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onEnter() {
        closing = false;
        // With the defaults the product is 3 × 60 = 180; the casts drop any fraction before and
        // after clamping.
        rewardAmount = (int) (rewardHoursFactor* rewardTimeFactor);
        rewardAmount = (int) Utility.clamp(minReward, maxReward, rewardAmount);
    }

    @Override
    public void update() {
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void onResume() {

    }

    public void loadResources() { }

    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointerId, int ix, int iy) {

    }

    @Override
    public void pointerReleased(int pointerId, int ix, int iy) {
        // A coin tap sets closing at once, so a second tap during the press animation cannot pay
        // twice; a watch-ad tap leaves closing false.
        if(closing) return;
        String id = collision.getCollidedBoxName(ix,iy);
        if(id.equals("coinBox")){
            closing = true;
            Game.playClickSound();
            skeleton.setAnimation(buttonPressedAnimId,1);
        }else if(id.equals("watchAdBox")){
            Game.playClickSound();
            skeleton.setAnimation(watchAdPressedAnimId,1);
        }
    }

    @Override
    public void pointerDragged(int pointerId, int ix, int iy) {

    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void keyReleased(int gameState) {

    }

    @Override
    public void onAdShown() {
        for(int j = 0;j<10;j++) LudoMenuView.instance.spawnCoin(GameManager.worldWidth/2.0f + PlatformService.randomIntInRange(-70,70), GameManager.worldHeight/2.0f + PlatformService.randomIntInRange(-50,50));
        ScoreManager.logCurrencySource("ScreenWelcomeBackOnRewardUserEvent", (int) (rewardAmount*adRewardMultiplier),"NA","NA");
        // The wallet receives the float product of rewardAmount and adRewardMultiplier, while the
        // logged amount is cast to int; closing is set so no later tap starts another payout.
        PlayerWallet.add(rewardAmount * adRewardMultiplier, 1);
        closing = true;
        skeleton.setAnimation(inAnimId, 1);
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdClosed() {

    }
}
