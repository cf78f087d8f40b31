/*
 * A minimal test view that writes "testView" at the centre of the world and leaves almost every
 * callback empty. A pointer release near the left edge pushes view 500.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

class ViewTest extends GameView {

    public ViewTest() {

    }

    @Override
    public void handleKeyHeld(int keyCode, int type) {

    }

    @Override
    public void handleKeyPressed(int keyCode, int source) {

    }

    @Override
    public void handleKeyReleased(int keyCode, int source) {

    }

    @Override
    public void onPause() {

    }

    /**
     * Drawn in the main paint pass at half world width and height; paintGui draws nothing.
     */
    @Override
    public void paint(PolygonSpriteBatch ex, float aa) {
        Bitmap.drawString(ex, "testView", GameManager.worldWidth / 2, GameManager.worldHeight / 2);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGui(PolygonSpriteBatch ex) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPointerPressed(int b, int mouseX, int mouseY) {

    }

    @Override
    public void onPointerReleased(int b, int mouseX, int mouseY) {
        // Only the x coordinate is checked, so any y inside a strip 50 wide at the left edge
        // triggers the push, e.g. a release at x 49 does and one at x 50 does not.
        if(mouseX < 50)
        Game.pushView(500);
    }

    @Override
    public void onPointerDragged(int b, int mouseX, int mouseY) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onFrameStart() {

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
