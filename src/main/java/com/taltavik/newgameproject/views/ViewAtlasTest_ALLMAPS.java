/*
 * A view whose input, paint and lifecycle callbacks all do nothing; only teardown has an effect.
 * clearSubViews drops mapArray unless released is already true, and deallocate calls it before
 * releasing static resources through DeallocateStatic. Nothing in this class sets released to
 * true, so the guard only takes effect when other code sets it.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;

public class ViewAtlasTest_ALLMAPS extends GameView {
    public boolean released;
    /**
     * Held only so that clearSubViews can drop it.
     */
    public Array mapArray = null;

    @Override
    public void onResume() {
    }

    public void pointerPressed(int x,int y){

    }

    public void pointerDragged(int x,int y){

    }

    public void pointerReleased(int x,int y){

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onBackPressed() {

    }

    public void joystickPressed(int joystickID, int action, int buttonID) {

    }

    public void joystickReleased(int joystickID, int action, int buttonID) {

    }

    public void joystickMoved(int joystickID, int action, int buttonID) {

    }

    public void joystickEvent(int joystickID, int action, String supportingData[]) {

    }

    public void animationEvent(int stateID, String animationName) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void onFrameStart() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float elapsedTime) {

    }

    @Override
    public void paintGui(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void setPendingViewId(int screenId) {
        // Only forwards to GameView and adds nothing.
        super.setPendingViewId(screenId);
    }


    @Override
    public void clearSubViews() {
        // When released is true, mapArray is kept and the method returns at once.
        if (released) {
            return;
        }
        mapArray = null;
        released = false;
    }
    @Override
    public void deallocate() {
        // The view's own reference is dropped before the shared static cleanup runs.
        this.clearSubViews();
        DeallocateStatic.deallocateAll();

    }

    @Override
    public void onUserSelection(int keyId, int messageId, String[] extra) {
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
    }

    @Override
    public void onPointerReleased(int id, int x, int y) {
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
    }

    @Override
    public void handleKeyPressed(int key, int keyChar) {
    }

    @Override
    public void handleKeyReleased(int key, int keyChar) {
    }

    @Override
    public void handleKeyHeld(int key, int keyChar) {
    }
}
