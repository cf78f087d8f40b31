package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Runs the waves of a shooter map; see Wave.
 */
public class WaveManager extends Entity {

    public static void linkWaves(DictionaryKeyValue<String, Wave> waves) {
    }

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
