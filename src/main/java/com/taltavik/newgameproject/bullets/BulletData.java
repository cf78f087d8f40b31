/*
 * A reusable, mutable holder that set overwrites in one call.
 */
package com.taltavik.newgameproject.bullets;

/**
 * Launch values copied into a new bullet or debris piece.
 */
public class BulletData {

    public float posX;
    public float posY;
    public float velX;
    public float velY;
    public float angle;
    /**
     * Both scales start at 1, so an instance that set never touched keeps unit scale.
     */
    public float scaleX = 1;
    public float scaleY = 1;

    /**
     * The parameters put scale before angle, which differs from the field order.
     */
    public void set(float posX, float posY, float velX, float velY, float scaleX, float scaleY, float angle) {
        this.posX = posX;
        this.posY = posY;
        this.velX = velX;
        this.velY = velY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
    }

    public void dispose() {
    }
}
