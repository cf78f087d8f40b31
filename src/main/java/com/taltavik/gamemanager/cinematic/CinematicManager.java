package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;

/**
 * Runs the cinematics of the current PolygonMap; no map of this game defines one.
 */
public class CinematicManager {
    public static void initialize() {
    }

    public static void update() {
    }

    public static void reset() {
    }

    public static void onKeyPressed(int keyCode) {
    }

    public static void onPointerReleased(int pointerId, int x, int y) {
    }

    public static void paintNodes(PolygonSpriteBatch batch, Point camera) {
    }

    public static void paintDebug(PolygonSpriteBatch batch, Point camera) {
    }

    public static void deallocateStatic() {
    }
}
