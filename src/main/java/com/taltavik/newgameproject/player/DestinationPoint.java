package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;

/**
 * A point the player walks to. On arrival the player faces faceTowardsX and sends event 622 to
 * targetEntity with this point.
 */
public class DestinationPoint extends Entity {

    public float faceTowardsX;
    public float arrowPrice;
    public float stopXBefore;
    public float stopXAfter;
    public Entity targetEntity;

    public DestinationPoint() {
        if (position == null) position = new Point();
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
