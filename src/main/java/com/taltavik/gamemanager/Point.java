package com.taltavik.gamemanager;

/**
 * A position or offset in map/screen units (x, y and a depth z).
 */
public class Point {

    /** The origin; never changed. */
    public static final Point ZERO = new Point();

    /** Size in pixels of the marker drawn at debug points. */
    public static final int DEBUG_MARKER = 10;

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point(Point other) {
        copyFrom(other);
    }

    /** Reads x, y and, when given, z from the array. */
    public Point(float[] values) {
        x = values[0];
        y = values[1];
        if (values.length > 2) {
            z = values[2];
        }
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void copyFrom(Point other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /** Adds the other point to this one. */
    public void add(Point other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    /** Back to the origin. */
    public void reset() {
        x = 0;
        y = 0;
        z = 0;
    }

    /** A point holds no resources; nothing to free. */
    public void release() {
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
