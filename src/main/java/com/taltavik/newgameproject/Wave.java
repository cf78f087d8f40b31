package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A wave of the shooter's maps. Waves are only made by the shooter's entity creator, which makes
 * none, so there is nothing to link.
 */
public class Wave extends Entity {

    public static void linkGameObjects(DictionaryKeyValue<String, GameObject> gameObjects) {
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
