/*
 * Plays a door-style transition over the gameplay view while gameplay logic keeps running beneath
 * it. init resets the transition to state 0 and advances it once; it runs from the constructor and
 * again from each onEnter. Each update advances the transition, then acts on its state: state 1 is
 * moved on to 2, and state 3 clears ViewGameplay's pending screen. Painting clears the screen,
 * draws the map, then draws the transition on top.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenReset extends Screen {



    public ViewGameplay gameplayView;
    public ScreenAnim transitionAnim;
    public boolean isDeallocating = false;

    public ScreenReset(int viewId, GameView gameView) {
        super(viewId, gameView);
        // The cast requires the owning view to be a ViewGameplay; any other view throws
        // ClassCastException here.
        gameplayView = (ViewGameplay) gameView;

        transitionAnim = new ScreenAnimImageDoor();
        this.init();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {
        // The transition advances before its state is read, so a state reached this frame is acted
        // on at once.
        transitionAnim.update();

        switch (transitionAnim.getState()) {
            case 1:
                transitionAnim.setState(2);
                break;
            case 3:
                // Clearing the pending screen is how this screen gets removed.
                ViewGameplay.setPendingScreen(null);
                break;
        }
        // Gameplay logic runs every frame regardless of the transition state.
        gameplayView.updateGameLogic();
    }

    public void onText(String s) {

    }

    @Override
    public void onUserSelection(int dialogID, int buttonID, String[] checkboxText) {

    }

    /**
     * Besides the transition, this also deallocates the gameplay view it was built with. The guard
     * stops re-entry if that view's teardown calls back into release.
     */
    public void release() {
        if(isDeallocating) return;
        isDeallocating = true; // Entering deallocation safeguard block
        if(transitionAnim!=null)
            transitionAnim.dispose();
        transitionAnim=null;
        if(gameplayView!=null)
            gameplayView.deallocate();
        gameplayView=null;
        isDeallocating = false; // Exiting deallocation safeguard block

    }

    @Override
    public void deallocate() {
        release();
        Deallocator.deallocate(this, null, false);

    }

    @Override
    public void animationEventOfSkeleton(int eventID, float eventValue, String msg) {
    }

    public void onAnimEvent(int id) {

    }

    @Override
    public void onEnter() {
        init();

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }


    @Override
    public void init() {
        // Returning to state 0 and updating once on every entry makes the door start over each
        // time the screen is shown.
        transitionAnim.setState(0);
        transitionAnim.update();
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
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
       Bitmap.clearScreen();
       gameplayView.drawMap(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
    transitionAnim.draw(polygonSpriteBatch);
    }


}
