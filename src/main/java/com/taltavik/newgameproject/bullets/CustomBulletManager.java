/*
 * Keeps one lazily created shared manager holding the level's bullet list and player laser list.
 * update and paint walk the bullets by index; refresh empties only the lasers, clear and dispose
 * both empty both lists, and deallocate nulls both lists, so any later call to update, paint,
 * refresh or clear would fail on a null list.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.platform.ArrayList;

/**
 * Keeps the bullets and the player's lasers of a shooter level.
 */
public class CustomBulletManager {

    public static CustomBulletManager instance;
    public ArrayList<LaserBeam> playerLasers = new ArrayList<LaserBeam>();
    public ArrayList<Bullet> bullets = new ArrayList<Bullet>();

    public static CustomBulletManager getInstance() {
        // The instance is created on first use, so callers need no separate setup step.
        if (instance == null) instance = new CustomBulletManager();
        return instance;
    }

    public ArrayList<Bullet> getBullets() {
        return bullets;
    }

    public void update() {
        for (int i = 0; i < bullets.size(); i++) bullets.get(i).update();
    }

    /**
     * Draws the bullets in the map's paint pass, shifted by the map origin.
     */
    public void paint(PolygonSpriteBatch g) {
        // The map's origin goes into the camera slot, so bullets are drawn relative to the polygon
        // map.
        for (int i = 0; i < bullets.size(); i++) bullets.get(i).paintBullet(g, PolygonMap.getInstance().mapOrigin);
    }

    public void refresh() {
        playerLasers.clear();
    }

    public void clear() {
        playerLasers.clear();
        bullets.clear();
    }

    public void dispose() {
        playerLasers.clear();
        bullets.clear();
    }

    public void deallocate() {
        playerLasers = null;
        bullets = null;
    }
}
