/*
 * Shows a centred looping loading skeleton over a background while the remote config is being
 * fetched. The constructor loads loot crate data, registers this view as a remote config listener
 * and builds the visuals. The onRemoteConfigFetched callback sets a flag that onFrameStart polls.
 * After a fixed frame count and once that flag is set, the game systems are initialised and view
 * 508 is pushed exactly once. clearSubViews disposes the background and drops the skeleton.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

//Loads the loading screen bitmaps, fetches Remote Values and Initializes Game systems
public class ViewSplashBlocking extends GameView implements RemoteConfigListener, AnimationEventListener {
    public boolean disposing = false ;
    public SpineSkeleton loadingSkeleton;

    public Bitmap background;

    public int alpha = 255, waitFrames, introFrames;
    public boolean configLoaded, transitionStarted;
    public ViewSplashBlocking() {

        CommonLootCrateBuilder.loadCommonCrates();
        RareLootCrateBuilder.loadRareCrates();
        transitionStarted = false;
        // Registered before any frame runs so a config result that comes back early still reaches
        // onRemoteConfigFetched.
        RemoteConfigManager.addListener(this);
        SkeletonResources resources = new SkeletonResources("Images\\GUI\\loadingWithoutDice_skeleton", ScreenViewLoadingHelper.progressFactor);
        loadingSkeleton = new SpineSkeleton(this, resources);
        loadingSkeleton.playAnimation("idle", true);
        loadingSkeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);

        background = new Bitmap("Images/GUI/backgrounds/bg_gui.png");
        // The camera zoom is reset to 1 so the background and centred skeleton fill the screen as
        // laid out.
        GameManager.camera.setZoom(1f);
    }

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
        Bitmap.drawBitmap(polygonSpriteBatch, background, 0, 0);
        SpineSkeleton.render(polygonSpriteBatch, loadingSkeleton.skeleton);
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
        // Frames 1 to 7 also count toward waitFrames, frame 8 returns early without counting or
        // animating, so waitFrames reaches 180 on frame 181 and the earliest transition is frame
        // 182.
        if (introFrames < 8) {
            introFrames++;
            if (introFrames == 8) return;
        }
        // Show the loading screen for at least 180 frames and until the remote config has arrived
        if (waitFrames < 180) {
            waitFrames++;
        } else if (configLoaded && !transitionStarted) {
            Game.initSystems();
            Game.pushView(508);
            transitionStarted = true;
        }
        // The skeleton keeps animating while waiting for the config and after the transition
        // starts.
        loadingSkeleton.updateFrame();
    }

    public void keyTyped(int keyCode, String keyChar) {

    }

    @Override
    public void onUserSelection(int popupId, int result, String[] textInputs) {

    }


    @Override
    public void deallocate() {
        clearSubViews();
        GameView.resetStatics();
    }

    @Override
    public void clearSubViews() {
        // Guards against re-entrant calls while the bitmap is being disposed; the flag is cleared
        // at the end, so later calls run again.
        if(disposing) return;
        disposing = true ;
        if (this.background != null) {
            this.background.dispose();
        }
        this.background = null;
        this.loadingSkeleton = null;
        disposing = false ;
    }



    @Override
    public void onRemoteConfigFetched(RemoteConfigManager.RemoteConfigState event) {
        // Game handles the fetched values first; setting configLoaded afterwards lets onFrameStart
        // call initSystems on the next eligible frame.
        Game.instance.onRemoteConfigFetched(event);
        configLoaded = true;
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
