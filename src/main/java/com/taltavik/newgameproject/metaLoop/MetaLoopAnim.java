/*
 * Plays one skeleton animation for a meta loop task in three stages: old idle, then the
 * transition, then new idle. After that it tells the view to move on through advanceMetaAnimation.
 * When resuming from a save, the "_final" transition is played instead, and the view advances at
 * once unless finishing is set. Otherwise the view advances when a completion timer of 2s, or 1s
 * for the final variant, runs out. Animation events turn the star on and off, and hand the game
 * camera to the "cameraObject" bone and back. update ticks the timers, spawns a star trail and
 * moves the camera while it is under bone control.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MetaLoopAnim extends GameObject {
    public boolean manualCamera, finishing;
    public MetaLoopTaskAnimInfo animInfo;
    public float prevCameraX;
    public float prevCameraY;
    /**
     * completionTimer delays the view's advance after a transition ends. transitionTimer starts
     * the transition 0.4s after startTransitionTimer is called.
     */
    public Timer completionTimer, transitionTimer;
    /**
     * Animation names are hashed once so they can be compared with the animation ids reported
     * back. The final transition id is the transition name plus "_final".
     */
    public int oldIdleAnimId, transitionAnimId, transitionFinalAnimId, newIdleAnimId;
    public Timer trailTimer;
    public ViewMetaLoop view;
    /**
     * Hashed once and shared as the effect id for every trail spawned in update.
     */
    public static final int starsHudId = PlatformService.hashString("starsHud1");
    public Bone starBone;
    public Bone cameraBone;
    public boolean starVisible;
    public MetaLoopAnim(MetaLoopTaskAnimInfo info, SkeletonResources resource, ViewMetaLoop view) {
        super(-1);
        this.view = view;
        animInfo = info;
        animation = new SkeletonAnimation(this, resource, false);
        oldIdleAnimId = PlatformService.hashString(animInfo.oldIdleAnim);
        transitionAnimId = PlatformService.hashString(animInfo.transitionAnim);
        transitionFinalAnimId = PlatformService.hashString(animInfo.transitionAnim + "_final");
        newIdleAnimId = PlatformService.hashString(animInfo.newIdleAnim);
        // Adds the random integer divided by 10 to the base order, so animations that share a base
        // order are spread apart. For example, base 3 and a roll of 7 give 3.7.
        this.drawOrder = animInfo.drawOrder + PlatformService.randomIntBelow(10) /10f;
        completionTimer = new Timer(2f);
        transitionTimer = new Timer(0.4f);
        trailTimer = new Timer(0.05f);
        // Started at once, but its ticks are only acted on while the star is visible.
        trailTimer.start();
        starBone = this.animation.spineSkeleton.skeleton.findBone("star");
        cameraBone = this.animation.spineSkeleton.skeleton.findBone("cameraObject");
    }



    /**
     * Returns true while either transition animation is current or either timer is running. It
     * returns false in either idle with both timers stopped.
     */
    public boolean isDone() {
        return animation.currentAnimation == transitionAnimId || completionTimer.isRunning() || transitionTimer.isRunning() || animation.currentAnimation == transitionFinalAnimId;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    public void playNewIdle() {
        this.animation.setAnimation(newIdleAnimId, false, -1);
    }

    public void playOldIdle() {
        this.animation.setAnimation(oldIdleAnimId, false, -1);
    }

    public void playTransition() {
        if(ViewMetaLoop.resumingFromSave) {
            this.animation.setAnimation(transitionFinalAnimId, false, 1);
        } else {
            this.animation.setAnimation(transitionAnimId, false, 1);
        }
    }

    public void startTransitionTimer() {
        transitionTimer.start();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String label) {
        // The track index is checked before the label, so events on tracks 1 and 2 never reach the
        // camera checks. The star is not turned on while resuming from a save.
        if (trackIndex == 1 && !ViewMetaLoop.resumingFromSave) {
            starVisible = true;
        } else if (trackIndex == 2) {
            starVisible = false;
        } else if(label.contains("manualControlOn") && !ViewMetaLoop.resumingFromSave) {
            manualCamera = true;
            // Records the bone's current position so that update moves the camera only by how far
            // the bone moves after this point.
            prevCameraX = cameraBone.getWorldX();
            prevCameraY = cameraBone.getWorldY();
        } else if(label.contains("manualControlOff")) {
            // Returning control recentres the camera on half of worldWidth and worldHeight.
            manualCamera = false;
            OrthographicCamera cam = GameManager.camera.gameCamera;
            cam.position.set(GameManager.worldWidth / 2, GameManager.worldHeight / 2, 0f);
            cam.zoom = 1;
            cam.update();
        }
    }

    @Override
    public void animationStateComplete(int state) {
        // When old idle completes, the transition starts. When either transition completes, new
        // idle plays, and the view advances right away if resuming and not finishing. Otherwise
        // the timer is started: 2s after the normal transition and 1s after the final one.
        if(state == oldIdleAnimId) {
            playTransition();
        }
        if(state == transitionAnimId || state == transitionFinalAnimId) {
            playNewIdle();
            if(ViewMetaLoop.resumingFromSave && !finishing) {
                if(view != null) view.advanceMetaAnimation();
            } else {
                if(state == transitionAnimId) {
                    completionTimer.setDurationSeconds(2);
                } else {
                    completionTimer.setDurationSeconds(1);
                }
                completionTimer.start();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        SpineSkeleton.render(spriteBatch, this.animation.spineSkeleton.skeleton);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
        if(starVisible) {
            // The star is drawn centred on the star bone and pivots about its own centre. It uses
            // the bone's scale and the negated bone rotation.
            Bitmap.drawBitmap(spriteBatch, view.starBitmap, starBone.getWorldX() - view.starBitmap.getWidth() / 2, starBone.getWorldY() - view.starBitmap.getHeight() / 2, view.starBitmap.getWidth() /2, view.starBitmap.getHeight() /2,
                    -starBone.getRotation(), starBone.getWorldScaleX(), starBone.getWorldScaleY());


            if(Debug.debugMode) {
                Bitmap.drawPoint(spriteBatch, starBone.getWorldX(), starBone.getWorldY());
            }
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void setDrawOrderAccToBottom() {

    }

    @Override
    public String toString() {
        return animInfo.oldIdleAnim + " " + drawOrder;
    }

    @Override
    public void update() {
        // While the star is visible, a trail effect is spawned at the bone every 0.05s and doubled
        // in size.
        if(starVisible && trailTimer.tick()) {
            float x = starBone.getWorldX();
            float y = starBone.getWorldY();
            Entity entity = VFXTrail.spawn(starsHudId, x, y, 1, this);
            if (entity != null) {
                entity.setScale(2);
            }
        }
        // Each timer is stopped right after it fires, so the advance and the delayed transition
        // each run once per start.
        if(completionTimer.tick()) {
            if(view != null) {
                view.advanceMetaAnimation();
            }
            completionTimer.stop();
        }
        if(transitionTimer.tick()) {
            playTransition();
            transitionTimer.stop();
        }
        if(manualCamera) {
            // camera follows the movement of the "cameraObject" bone
            OrthographicCamera cam = GameManager.camera.gameCamera;
            float curX = cameraBone.getWorldX();
            float curY = cameraBone.getWorldY();
            // The camera moves by the bone's movement since the last frame. For example, a bone
            // going from x 100 to 130 shifts the camera 30 to the right. The zoom follows the
            // bone's X scale.
            cam.translate(curX - prevCameraX, curY - prevCameraY);
            cam.zoom = cameraBone.getWorldScaleX();
            cam.update();
            prevCameraX = curX;
            prevCameraY = curY;
        }
        // The object is pinned to the world centre every frame, before the skeleton is advanced.
        position.set(GameManager.worldWidth / 2, GameManager.worldHeight / 2);
        this.animation.update();
    }

    @Override
    public void delayedUpdate() {

    }
}
