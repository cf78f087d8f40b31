/*
 * Drives the popup's skeleton through three animations whose ids are derived from a prefix.
 * onEnter starts the enter animation, and its completion switches to a looping idle. A tap on the
 * close or save box, or back, starts exit. When exit completes, isShowing is cleared, and without
 * a parent the view is asked to show no screen.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * "Save your progress" popup offered while cloud sync is enabled. It is shown either as the menu's
 * screen (no parent) or drawn inside another screen (parent set), which forwards its calls while
 * isShowing. Close or save plays the exit animation, after which the popup hides.
 */
public class SaveYourProgressPopUp extends Screen {

    public boolean isShowing;
    public Screen parent;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public final int enterAnim, idleAnim, exitAnim;

    public SaveYourProgressPopUp(int id, GameView gameView, String animationPrefix, Screen parent) {
        super(id, gameView);
        name = "SaveYourProgressPopUp";
        this.parent = parent;
        // Each id hashes the prefix plus a suffix, so a prefix of "pop" needs animations named
        // pop_enter, pop_idle and pop_exit in the skeleton.
        enterAnim = PlatformService.hashString(animationPrefix + "_enter");
        idleAnim = PlatformService.hashString(animationPrefix + "_idle");
        exitAnim = PlatformService.hashString(animationPrefix + "_exit");
        // The load runs before the skeleton is built from BitmapCacher.cloudSyncSkeleton.
        initialize();
        skeleton = new SpineSkeleton(this, BitmapCacher.cloudSyncSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
    }

    /** Loads the popup's skeleton once. */
    public static void initialize() {
        BitmapCacher.loadCloudSync();
    }

    @Override
    public void onEnter() {
        isShowing = true;
        skeleton.setAnimation(enterAnim, false);
        // One update right away centres and poses the skeleton before the first paint.
        update();
    }

    @Override
    public void update() {
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        SpineSkeleton.render(g, skeleton.skeleton);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String box = collision.getCollidedBoxName(x, y);
        // Checking for exit ignores repeated taps while exit plays, so the click sound and the
        // exit start happen only once.
        if ((box.equals("close_box") || box.equals("save_box")) && skeleton.currentAnimation != exitAnim) {
            Game.playClickSound();
            skeleton.setAnimation(exitAnim, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts exit without a click sound and is ignored once exit is already playing.
        if (skeleton.currentAnimation != exitAnim) skeleton.setAnimation(exitAnim, false);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
        } else if (animationId == exitAnim) {
            isShowing = false;
            // With a parent set, clearing isShowing is the only effect here.
            if (parent == null) gameView.showScreen(null, false);
        }
    }

    @Override
    public void deallocate() {
        skeleton.dispose();
    }
}
