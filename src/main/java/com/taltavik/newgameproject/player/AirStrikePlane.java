package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;

/**
 * Plane entity of the shooter's air strike gadget.
 */
public class AirStrikePlane extends Entity {

    public Player player;

    public AirStrikePlane(Player player) {
        this.player = player;
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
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
