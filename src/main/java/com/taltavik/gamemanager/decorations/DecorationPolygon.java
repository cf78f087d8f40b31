package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A textured polygon placed in a PolygonMap.
 */
public class DecorationPolygon extends Entity {
    public DecorationPolygon(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
    public static void initializeAll() {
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
