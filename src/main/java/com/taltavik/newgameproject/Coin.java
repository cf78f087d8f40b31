package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDManager;

/**
 * A coin dropped in the shooter. It is handed to the HUD, which updates it until it has flown for
 * LIFETIME updates.
 */
public class Coin {

    public static final int LIFETIME = 60;

    public Point position;
    public int age;

    public Coin(float x, float y) {
        position = new Point(x, y);
    }

    public static void spawn(float x, float y) {
        HUDManager.addCoin(new Coin(x, y));
    }

    public void update() {
        age++;
    }

    public boolean shouldRemove() {
        return age >= LIFETIME;
    }

    public void paint(PolygonSpriteBatch batch, Point camera) {
    }
}
