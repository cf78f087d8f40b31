package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A textured polygon placed in a PolygonMap.
 */
public class DecorationPolygon extends Entity {
    public float[] bounds;
    public float boundsLeft, boundsRight, boundsTop, boundsBottom;
    public boolean ignoreParallaxX, ignoreParallaxY;
    public float parallaxFactor;
    public float cosRotation = 1, sinRotation;
    public PolygonFace[] meshes = new PolygonFace[0];

    public DecorationPolygon(EntityMapInfo mapInfo) {
        super(mapInfo);
        bounds = mapInfo.bounds;
    }

    @Override
    public PolygonFace[] getFaces() {
        return meshes;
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
