package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Camera marker of the shooter views; it draws nothing on the GUI.
 */
public class CameraObject {

    public void paintOnGUI(PolygonSpriteBatch batch) {
    }
}
