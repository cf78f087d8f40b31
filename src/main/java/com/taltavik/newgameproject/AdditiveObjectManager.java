package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

/**
 * Holder entity the shooter map places around the player for additive effects. Instances are
 * listed in instances; instance is the latest one.
 */
public class AdditiveObjectManager extends Entity {

    public static ArrayList<AdditiveObjectManager> instances = new ArrayList<AdditiveObjectManager>();
    public static AdditiveObjectManager instance;

    public AdditiveObjectManager(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        instances.add(this);
        instance = this;
    }

    public void reset() {
    }

    public static void _initStatic() {
        instances = new ArrayList<AdditiveObjectManager>();
        instance = null;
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
