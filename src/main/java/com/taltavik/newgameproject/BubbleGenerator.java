package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;

/**
 * Emitter placed on an object's bubble bone in water levels.
 */
public class BubbleGenerator extends Entity {

    public GameObject owner;
    public Bone bone;

    public BubbleGenerator(GameObject owner, Bone bone) {
        this.owner = owner;
        this.bone = bone;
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
