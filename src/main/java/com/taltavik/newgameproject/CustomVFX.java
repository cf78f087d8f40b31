package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PlainEntity;

/**
 * Effect entity placed with the desktop entity editor.
 */
public class CustomVFX extends PlainEntity {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
