package com.taltavik.gamemanager.collisions;

/**
 * Collision checks between the shooter's entities; they test each other directly, so there is
 * no shared state.
 */
public class CollisionManager {
    public static void initialize() {
    }

    public static void update() {
    }

    public static void deallocate() {
    }
}
