package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The parent entity of effects drawn above the GUI, such as VFX spawned over the board and HUD.
 */
public class AboveGUIEntitiy extends Entity {
    public static AboveGUIEntitiy instance;
    public static boolean creating = false;

    public AboveGUIEntitiy() {
        ID = -2;
    }

    /**
     * While the instance is being built, its own Entity constructor asks for a parent and gets
     * null.
     */
    public static AboveGUIEntitiy getInstance() {
        if (instance == null && !creating) {
            creating = true;
            instance = new AboveGUIEntitiy();
            creating = false;
        }
        return instance;
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int eventIndex, float atTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int eventIndex) {
    }

    @Override
    public void delayedUpdate() {
    }
}
