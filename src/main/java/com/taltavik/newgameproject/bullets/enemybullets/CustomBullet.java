/*
 * A concrete enemy bullet whose paint, update, death and animation callbacks all do nothing. An
 * instance therefore keeps the position, velocity and flags that Bullet gives it unchanged from
 * frame to frame.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.bullets.Bullet;

/**
 * Enemy bullet of the shooter; it moves in a straight line.
 */
public class CustomBullet extends Bullet {

    /**
     * Bullet stores bulletType and marks the object as a bullet.
     */
    public CustomBullet(int objectID, int bulletType) {
        super(objectID, bulletType);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point camera) {
    }

    @Override
    public void updateBullet() {
    }

    @Override
    public void onBulletDie() {
    }

    @Override
    public void animationEvent(int eventIndex, float atTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int eventIndex) {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
