package com.taltavik.newgameproject;

/**
 * Static state of the shooter's enemy-damaging objects; it holds nothing between runs.
 */
public class EnemyDamagingObject {

    public static void _deallocateStatic() {
    }
}
