package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

/**
 * A whole-number range with both ends included, or a single fixed value.
 */
public class RandomRange {

    public int min;
    public int max;

    public RandomRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public RandomRange(int value) {
        this(value, value);
    }

    /**
     * A value from min to max, both included; min when max is not above it.
     */
    public int nextValue() {
        if (max <= min) return min;
        return PlatformService.randomIntInRange(min, max + 1);
    }
}
