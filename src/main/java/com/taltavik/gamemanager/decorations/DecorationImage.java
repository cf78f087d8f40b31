package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * A still image placed in a PolygonMap.
 */
public class DecorationImage extends Entity {
    public Bitmap image;

    public DecorationImage(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
    public void setVisibility(boolean visible) {
        hide = !visible;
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
