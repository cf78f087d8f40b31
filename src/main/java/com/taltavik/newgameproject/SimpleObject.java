package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;

/**
 * The scrolling ground of the shooter's moving levels. Effects and enemies on it are shifted
 * against scrollVelocity each frame. There is no instance unless such a level made one.
 */
public class SimpleObject {

    public static SimpleObject instance;
    public Point scrollVelocity = new Point();

    public static SimpleObject getInstance() {
        return instance;
    }

    public static void _initStatic() {
        instance = null;
    }

    public static void _deallocateStatic() {
        instance = null;
    }
}
