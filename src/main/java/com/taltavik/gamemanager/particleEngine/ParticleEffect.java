/*
 * Holds one effect's settings (name, position, scale, rotation, time scale, speed, collision,
 * sound ids and listener), each written through a plain setter or field. start and restart set
 * running and stop clears it, but update and paint have empty bodies, so a running effect changes
 * and draws nothing. frameRate is one value shared by every effect, and resetStatics puts it back
 * to 60.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.Collision;

/**
 * A particle effect of the shooter's timeline format; no effect files ship with this game, so an
 * effect only keeps its settings and emits nothing.
 */
public class ParticleEffect {
    public static float frameRate = 60f;

    public String name;
    public Collision collision;
    public Integer[][] soundIds;
    public float x, y;
    public float scale = 1f;
    public float rotation;
    public float timeScale = 1f;
    public float speed = 1f;
    public boolean running;
    public ParticleEffectEventListener listener;

    public static void setFrameRate(float rate) {
        frameRate = rate;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setCollision(Collision collision) {
        this.collision = collision;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void start() {
        running = true;
    }

    /**
     * Same as start: no setting is reset, so an effect keeps its position, scale and listener
     * across a restart.
     */
    public void restart() {
        start();
    }

    public void stop() {
        running = false;
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch batch, Point camera) {
    }

    public static void resetPools() {
    }

    public static void resetStatics() {
        frameRate = 60f;
    }

    public static void deallocateStatic() {
    }
}
