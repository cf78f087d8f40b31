/*
 * Shows the next-area unlock overlay in the meta-loop view. setAreaInfo must be called before
 * onEnter, because onEnter swaps the item attachment to the area's locked image and paint draws
 * the area's name at the areaName bone. The skeleton runs enter, then loops idle; dragging over
 * viewBox while idle, or onReset, plays viewPress, which leads to exit, and the end of exit resets
 * the view and clears its pending screen. The collision boxes are refreshed after each skeleton
 * update, so hit tests follow the current pose.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenMLNextAreaUnlock extends Screen {

    public static final int enterAnimId = PlatformService.hashString("areaUnlock_enter");
    public static final int idleAnimId = PlatformService.hashString("areaUnlock_idle");
    public static final int exitAnimId = PlatformService.hashString("areaUnlock_exit");
    public static final int viewPressAnimId = PlatformService.hashString("areaUnlock_viewPress");
    public ViewMetaLoop viewMetaLoop;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone areaNameBone;
    public MetaLoopAreaInfo areaInfo;

    public ScreenMLNextAreaUnlock(GameView gameView) {
        // Fixed screen id 426; the view passed in must be a ViewMetaLoop for the cast and the exit
        // callback.
        super(426, gameView); this.name = "ScreenMetaLoopNextAreaUnlock";
        this.viewMetaLoop = (ViewMetaLoop) gameView;
        SkeletonResources skeletonResources = new SkeletonResources("Images/MetaLoop/areaUnlock_skeleton",0.5f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        areaNameBone = skeleton.skeleton.findBone("areaName");

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // Uses drag rather than press; the view press animation starts only when the skeleton is
        // in idle, so repeated drags don't restart it.
        String collisionId = collision.getCollidedBoxName(x,y);
        if (collisionId.equals("viewBox")){
            if (skeleton.currentAnimation == idleAnimId){
                skeleton.setAnimation(viewPressAnimId, false);
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update() {
        skeleton.skeleton.setX(GameManager.worldWidth/2);
        skeleton.skeleton.setY(GameManager.worldHeight/2);
        skeleton.updateFrame();
        // Collision boxes are updated after the skeleton frame, so they match the pose that paint
        // renders.
        collision.update();
    }

    public void onTextInput(String text) {

    }

    @Override
    public void onUserSelection(int id, int option, String[] strings) {

    }

    /**
     * Must be set before onEnter, since onEnter and paint both read this area info.
     */
    public void setAreaInfo(MetaLoopAreaInfo areaInfo) {
        this.areaInfo = areaInfo;
    }

    @Override
    public void deallocate() {
        viewMetaLoop = null;
        if(skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        collision = null;
        areaNameBone = null;
        areaInfo = null;
    }

    @Override
    public void animationEventOfSkeleton(int event, float timeInSeconds, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // viewPress and enter each lead to the next animation; the end of exit resets the
        // meta-loop view and removes this overlay.
        if (animationId == viewPressAnimId){
            skeleton.setAnimation(exitAnimId, false);
        }
        else if (animationId == enterAnimId){
            skeleton.setAnimation(idleAnimId, true);
        }
        else if (animationId == exitAnimId){
            viewMetaLoop.resetAndExit();
            viewMetaLoop.setPendingScreen(null);
        }
    }

    @Override
    public void onEnter() {
        skeleton.setAnimation(enterAnimId, false);
        // The item slot shows the area's attachment with the _lock suffix, e.g. attachment forest
        // becomes forest_lock.
        skeleton.skeleton.setAttachment("item", areaInfo.attachment + "_lock");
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

    public void onVisibilityChanged(int prevVisibility) {

    }

    public void onStateChanged(int prevState) {

    }

    public void onReset() {
        // Acts like the view press: it starts viewPress only while idle and does nothing if the
        // skeleton has already been released.
        if (skeleton != null) {
            if (skeleton.currentAnimation == idleAnimId){
                skeleton.setAnimation(viewPressAnimId, false);
            }
        }
    }

    public void updateProgress(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // A dark overlay (alpha 180) extends 500 units past each world edge, drawn under the
        // skeleton and the collision shapes.
        Bitmap.fillRect(polygonSpriteBatch, -500,-500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000,0,0, 0, 180);
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch,Point.ZERO);
        // The area's display name is drawn at the areaName bone, scaled by the bone's world X
        // scale.
        Game.errorFont.draw(polygonSpriteBatch,areaInfo.displayName,areaNameBone.getWorldX(), areaNameBone.getWorldY(),areaNameBone.getWorldScaleX());
    }
}
