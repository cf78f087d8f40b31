/*
 * Holds a fixed position, a target entity and a showing flag that show and hide toggle and
 * isShowing reports. No code here computes the arrow's direction or draws it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PlainEntity;

/**
 * Arrow that points from the camera towards a target while it is shown.
 */
public class DirectionPointer extends PlainEntity {

    public Entity target;
    public boolean showing;

    public DirectionPointer(float x, float y, Entity target) {
        this.position = new Point(x, y);
        this.target = target;
    }

    public void show() {
        showing = true;
    }

    public void hide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
