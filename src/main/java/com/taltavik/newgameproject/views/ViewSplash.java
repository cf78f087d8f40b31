/*
 * Shows a background bitmap with an animated splash skeleton and leaves for view 508 after a
 * timeout, or sooner once the remote config is fetched. onFrameStart both advances the animation
 * and makes the switch, and paintGui draws the bitmap first and the skeleton over it.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewSplash extends GameView implements AnimationEventListener {

    public SpineSkeleton splashSkeleton;
    public Bitmap splashBitmap;
    public long startTime;

    @Override
    public void handleKeyPressed(int keyCode, int key) {

    }

    @Override
    public void handleKeyReleased(int keyCode, int key) {

    }

    @Override
    public void handleKeyHeld(int keyCode, int key) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn at the origin first so the skeleton renders on top.
        Bitmap.drawBitmap(polygonSpriteBatch, splashBitmap, 0, 0);
        SpineSkeleton.render(polygonSpriteBatch, splashSkeleton.skeleton);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {

    }

    @Override
    public void onPointerPressed(int i, int i1, int i2) {

    }

    @Override
    public void onPointerReleased(int i, int i1, int i2) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFrameStart() {
        // Leave after 11 seconds, or after 2 seconds once the remote config has arrived
        if (PlatformService.getCurrentTimeMillis() - startTime > 11000L || (PlatformService.getCurrentTimeMillis() - startTime > 2000L && Game.isRemoteConfigFetched)) {
            // deallocate is called before pushing the next view, though it does nothing here.
            deallocate();
            Game.pushView(508);
        } else {
            // The skeleton only advances on frames that do not switch away.
            splashSkeleton.updateFrame();
        }
    }

    public void keyTyped(int keyCode, String keyChar) {

    }

    @Override
    public void onUserSelection(int popupId, int result, String[] textInputs) {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }
}
