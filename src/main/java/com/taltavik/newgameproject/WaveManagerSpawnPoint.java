package com.taltavik.newgameproject;

/**
 * Spawn points of the shooter's waves; see Wave.
 */
public class WaveManagerSpawnPoint {

    public static void updateAll() {
    }
}
