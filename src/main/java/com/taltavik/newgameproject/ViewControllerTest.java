/*
 * A test view that forwards key presses and releases, painting and per-frame updates to one Screen
 * held in screen2, while its pointer, pause, resume and message callbacks do nothing. screen2 must
 * be assigned before the view gets input or frames, since every forwarding call dereferences it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

class ViewControllerTest extends GameView {
    public Screen screen2;

    @Override
    public void handleKeyHeld(int keyCode, int type) {

    }
    @Override
    public void handleKeyPressed(int keyCode, int source) {
        screen2.keyPressed(keyCode);
    }
    @Override
    public void handleKeyReleased(int keyCode, int source) {
        screen2.keyReleased(keyCode);
    }


    @Override
    public void onPause() {

    }

    /**
     * screen2 is painted in both paint and paintGui, so it is drawn in each pass the host runs.
     */
    @Override
    public void paint(PolygonSpriteBatch ex, float aa) {
        screen2.paint(ex);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }
    @Override
    public void paintGui(PolygonSpriteBatch ex) {
        screen2.paint(ex);
    }
    @Override
    public void onResume() {

    }

    @Override
    public void onPointerPressed(int b, int mouseX, int mouseY) {

    }
    @Override
    public void onPointerReleased(int b, int mouseX, int mouseY) {

    }
    @Override
    public void onPointerDragged(int b, int mouseX, int mouseY) {

    }


    @Override
    public void onExit() {

    }

    /**
     * Each frame start advances the screen once through its update.
     */
    @Override
    public void onFrameStart() {
        screen2.update();
    }

    @Override
    public void onMessage(int notificationID, String notificationMSG) {

    }
    @Override
    public void onUserSelection(int notificationID, int buttonID, String[] msg) {

    }

    @Override
    public void deallocate() {

    }
}
