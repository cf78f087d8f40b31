/*
 * Plays the area-completed overlay over the meta-loop view. The skeleton runs enter, then idle,
 * then exit, each started when the previous one completes; when exit ends, the view starts the
 * area change and clears its pending screen. Skeleton event 100 starts a looping confetti frame
 * animation, drawn on the star bone and advanced only while animationStarted is set. While the
 * screen is shown, the music plays at half volume, and the saved volume is restored on exit.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class ScreenMLAreaComplete extends Screen {

    public static final int enterAnimId = PlatformService.hashString("areaCompleted_enter");
    public static final int idleAnimId = PlatformService.hashString("areaCompleted_idle");
    public static final int exitAnimId = PlatformService.hashString("areaCompleted_exit");

    public FrameAnimation confettiAnimation;
    public Bone starBone;
    public ViewMetaLoop viewMetaLoop;
    public SpineSkeleton skeleton;
    public boolean animationStarted;
    public float savedMusicVolume;

    public ScreenMLAreaComplete(GameView gameView) {
        // Fixed screen id 424; the view passed in must be a ViewMetaLoop, because the cast below
        // and the exit callback depend on it.
        super(424, gameView); this.name = "ScreenMetaLoopAreaComplete";
        this.viewMetaLoop = (ViewMetaLoop) gameView;
        SkeletonResources skeletonResources = new SkeletonResources("Images/MetaLoop/areaCompleted_skeleton",0.7f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        // The skeleton is advanced once before the star bone is looked up.
        skeleton.updateFrame();
        starBone = skeleton.skeleton.findBone("star");

        confettiAnimation = new FrameAnimation(null);
        // This screen listens to the confetti animation, so its completion reaches
        // animationStateCompleteOfSkeleton; an IOException is only printed, leaving the animation
        // without frames.
        try {
            confettiAnimation.addSpriteFrames(SpriteFrame.loadFrames("Images/Sprites/confetti/2"), 300);
            confettiAnimation.setEventListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update() {
        skeleton.skeleton.setX(GameManager.worldWidth/2);
        skeleton.skeleton.setY(GameManager.worldHeight/2);
        skeleton.updateFrame();
        // Confetti frames advance only between skeleton event 100 and completion of confetti
        // animation 0.
        if (animationStarted){
            confettiAnimation.update();
        }
    }

    public void onTextInput(String text) {

    }

    @Override
    public void onUserSelection(int id, int option, String[] strings) {

    }

    @Override
    public void deallocate() {
        // Drops the view, skeleton and bone references; the skeleton is disposed first when
        // present.
        viewMetaLoop = null;
        if(skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        starBone = null;
    }

    @Override
    public void animationEventOfSkeleton(int event, float timeInSeconds, String eventName) {
        // Event 100 from the skeleton starts confetti animation 0 looping and advances it once, so
        // paint has a valid frame right away.
        if (event == 100){
            animationStarted = true;
            confettiAnimation.setAnimation(0, true, 1);
            confettiAnimation.update();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Id 0 is the confetti animation index set above, so its completion stops the confetti
        // drawing.
        if (animationId == 0){
            animationStarted = false;
        }
        else if (animationId == enterAnimId){
            skeleton.setAnimation(idleAnimId, false);
        }
        else if (animationId == idleAnimId){
            skeleton.setAnimation(exitAnimId, false);
        }
        else if (animationId == exitAnimId){
            // The end of the exit animation hands control back: the view begins the area change
            // and the overlay is removed by clearing the pending screen.
            viewMetaLoop.startAreaChange();

            viewMetaLoop.setPendingScreen(null);

        }
    }

    @Override
    public void onEnter() {
        // Restarts the sequence from enter each time the screen is shown.
        skeleton.setAnimation(enterAnimId, false);
        skeleton.updateFrame();
        skeleton.updateFrame();
        // -1 means no volume was lowered; music is halved only when enabled and playing, e.g. 0.8
        // becomes 0.4.
        savedMusicVolume = -1;
        if (PlayerProfile.isMusicEnabled()){
            Music music = MusicManager.currentMusic;
            if (music != null) {
                savedMusicVolume = music.getCurrentVolume();
                MusicManager.setVolume(savedMusicVolume/2f);
            }
        }
    }

    @Override
    public void onExit() {
        // Restores the saved volume only if onEnter lowered it.
        if (savedMusicVolume > -1f){
            MusicManager.setVolume(savedMusicVolume);
        }
    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void init() {

    }

    public void onVisibilityChanged(int prevVisibility) {

    }

    public void onStateChanged(int prevState) {

    }

    public void onReset() {

    }

    public void updateProgress(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // A dark overlay (alpha 180) extends 500 units past each world edge, so it also covers
        // areas outside the world bounds.
        Bitmap.fillRect(polygonSpriteBatch, -500,-500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000,0,0, 0, 180);
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        if(animationStarted) {
            // The current confetti frame is centered on the star bone, scaled by the bone's world
            // scale and rotated by the negated bone rotation.
            Bitmap.drawFrame(polygonSpriteBatch, confettiAnimation.spriteFrames[confettiAnimation.currentAnimation][confettiAnimation.currentFrame],
                    starBone.getWorldX() - confettiAnimation.getFrameWidth() / 2, starBone.getWorldY() - confettiAnimation.getFrameHeight() / 2,
                    confettiAnimation.getFrameWidth() / 2, confettiAnimation.getFrameHeight() / 2, starBone.getWorldScaleX(), starBone.getWorldScaleY(), -starBone.getRotation(),
                    255, 255, 255, 255);
        }
    }
}
