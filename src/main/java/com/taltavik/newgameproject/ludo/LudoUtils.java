package com.taltavik.newgameproject.ludo;

/**
 * Interpolations used to move tokens, icons and counters.
 */
public class LudoUtils {

    /**
     * Straight-line interpolation: progress 0 gives from, 1 gives to.
     */
    public static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    /**
     * Eases in and out (smoothstep), so a move starts and ends slowly.
     */
    public static float interpolateEased(float from, float to, float progress) {
        return lerp(from, to, progress * progress * (3 - 2 * progress));
    }
}
