package com.taltavik.gamemanager.permanence;

/**
 * Blood marks left on the shooter's map; none are kept.
 */
public class BloodSplatter {
    public static void addSplatter(float x, float y, float drawOrder) {
    }

    public static void reset() {
    }
}
