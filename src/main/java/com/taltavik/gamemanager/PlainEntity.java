/*
 * Base for entities that need only Entity's data. Every frame, paint, reset and animation callback
 * is overridden to do nothing, so a subclass overrides just the hooks it uses.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * An Entity whose update, paint, reset and animation hooks do nothing.
 */
public abstract class PlainEntity extends Entity {
    public PlainEntity() {
    }

    /**
     * Passes the map record on to Entity's constructor.
     */
    public PlainEntity(EntityMapInfo mapInfo) {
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
