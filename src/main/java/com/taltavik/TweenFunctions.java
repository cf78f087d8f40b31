/*
 * Interpolates a value from start to end along an easing curve, given the elapsed time and the
 * duration.
 */
package com.taltavik;

/** Easing curves: interpolate(start, end, elapsed, duration). */
public enum TweenFunctions {

    /** Cubic ease-in-out. */
    Cubic {
        @Override
        public float interpolate(float start, float end, float elapsed, float duration) {
            float t = duration <= 0 ? 1 : Math.min(1, Math.max(0, elapsed / duration));
            // Both halves meet at t = 0.5. For example, t = 0.25 gives 0.0625 and t = 0.75 gives 1
            // - 0.5^3 / 2 = 0.9375.
            float eased = t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
            return start + (end - start) * eased;
        }
    };

    public abstract float interpolate(float start, float end, float elapsed, float duration);
}
