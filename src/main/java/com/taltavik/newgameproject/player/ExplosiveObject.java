package com.taltavik.newgameproject.player;

/**
 * Static state of the shooter's explosive objects; it holds nothing between runs.
 */
public class ExplosiveObject {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }

    public static void deallocateStatic() {
    }
}
