/*
 * Mutable two-component float vector whose static helpers write into their arguments.
 */
package com.taltavik.gamemanager;

public class Vector2 {

    public boolean normalized = false;

    public Vector2() {
    }

    /**
     * Computes v2 minus v1 into result.
     */
    public static Vector2 subtract(Vector2 v1, Vector2 v2, Vector2 result) {
        result.x = v2.x - v1.x;
        result.y = v2.y - v1.y;
        return result;
    }

    public static Vector2 scale(Vector2 v1, float scale) {
        v1.x *= scale;
        v1.y *= scale;
        return v1;
    }

    public float x;
    public float y;

    /**
     * Divides both components by the length, so a zero vector becomes NaN, NaN.
     */
    public void normalize() {
        float len = (float) Math.sqrt((x * x + y * y));
        float lenSquared = 1.0f / len;
        x *= lenSquared;
        y *= lenSquared;
    }

    @Override
    public String toString() {
        return x + ", " + y;
    }
}
