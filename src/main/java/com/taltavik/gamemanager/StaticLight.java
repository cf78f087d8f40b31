package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A light placed in a PolygonMap; it draws nothing.
 */
public class StaticLight extends Entity {
    public StaticLight(EntityMapInfo mapInfo) {
        super(mapInfo);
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
