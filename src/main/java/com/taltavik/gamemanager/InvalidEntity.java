package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The "no parent" entity (ID -1) that parentless entities point at.
 */
public class InvalidEntity extends Entity {
    public static InvalidEntity instance;
    public static boolean creating = false;

    public InvalidEntity() {
        ID = -1;
    }

    /**
     * While the instance is being built, its own Entity constructor asks for a parent and gets
     * null.
     */
    public static InvalidEntity getInstance() {
        if (instance == null && !creating) {
            creating = true;
            instance = new InvalidEntity();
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

    public static void _deallocateStatic() {
        instance = null;
    }
}
