package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

/**
 * A minimal view that draws a label in the centre of the screen. Its only input is a pointer
 * release.
 */
class ViewTest extends GameView {

    public ViewTest() {

    }

    @Override
    public void keyTyped(int keyCode, int type) {

    }

    @Override
    public void keyPressed(int keyCode, int source) {

    }

    @Override
    public void keyReleased(int keyCode, int source) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void paint(PolygonSpriteBatch ex, float aa) {
        Bitmap.drawString(ex, "testView", GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch ex) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void pointerPressed(int b, int mouseX, int mouseY) {

    }

    @Override
    public void pointerReleased(int b, int mouseX, int mouseY) {
        // The unbraced if governs only the next line. A release with x under 50 pushes view 500,
        // and any other release does nothing.
        if(mouseX < 50)
        Game.pushView(500);
    }

    @Override
    public void pointerDragged(int b, int mouseX, int mouseY) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void update() {

    }

    @Override
    public void onNotification(int notificationID, String notificationMSG) {

    }

    @Override
    public void onNotificationButton(int notificationID, int buttonID, String[] msg) {

    }

    @Override
    public void deallocate() {

    }
}
