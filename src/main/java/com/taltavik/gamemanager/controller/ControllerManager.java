/*
 * Static controller state: a disabled flag for each of four slots and whether touch input is used.
 * reset() re-enables every slot, and resetStatics() also clears the touch flag.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.player.Player;

/**
 * The shooter's player controllers (touch pad and keys).
 */
public class ControllerManager {
    public static boolean[] disabled = new boolean[4];
    public static boolean useTouch;

    public static void init(boolean touch) {
        useTouch = touch;
    }

    public static void checkConnectedControllers() {
    }

    public static void enableControllers() {
        for (int i = 0; i < disabled.length; i++) disabled[i] = false;
    }

    public static void disableController(int id) {
        // Ids out of range, e.g. -1 or 4, are ignored.
        if (id >= 0 && id < disabled.length) disabled[id] = true;
    }

    public static void assignController(Player player, int controllerId) {
    }

    public static void keyPressed(int keyCode, int mode) {
    }

    public static void keyReleased(int keyCode, int mode) {
    }

    public static void pointerPressed(int pointerId, int x, int y) {
    }

    public static void pointerDragged(int pointerId, int x, int y) {
    }

    public static void update() {
    }

    public static void paint(PolygonSpriteBatch batch) {
    }

    public static void reset() {
        enableControllers();
    }

    public static void resetStatics() {
        reset();
        // Sets the touch flag back to its default of false.
        useTouch = false;
    }
}
