package com.taltavik.newgameproject;

/**
 * Frame-animated explosion attached to an enemy.
 */
public class ExplosionFrame {

    public void _deallocateClass() {
    }
}
