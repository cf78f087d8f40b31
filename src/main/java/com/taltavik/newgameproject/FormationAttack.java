package com.taltavik.newgameproject;

/**
 * Static state of the shooter's formation attacks; it holds nothing between runs.
 */
public class FormationAttack {

    public static void _initStatic() {
    }

    public static void deallocateStatic() {
    }
}
