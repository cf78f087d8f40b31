package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PlainEntity;

/**
 * Fire effect entities of the shooter; their pool is not part of the running game.
 */
public class FireVFX extends PlainEntity {

    public static void initFireVFXPool() {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
