/*
 * Base for hit areas described by a bounding box and a point test. Subclasses supply isInside and
 * the four edges, and width, height and box overlap are all derived from those four values. The
 * base update() does nothing, and refresh() simply calls update().
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;

/**
 * A hit area in world coordinates.
 */
public abstract class Collision {
    public String collisionTag = "";
    public CollisionSpineAABB spineAABB;

    public abstract boolean isInside(float x, float y);

    public boolean containsPoint(float x, float y) {
        return isInside(x, y);
    }

    public abstract float getLeft();

    public abstract float getRight();

    public abstract float getTop();

    public abstract float getBottom();

    public float getWidth() {
        return getRight() - getLeft();
    }

    public float getHeight() {
        // Top is the smaller y, so y grows downward and height is bottom minus top.
        return getBottom() - getTop();
    }

    /**
     * Bounding boxes overlap.
     */
    public boolean overlaps(Collision other) {
        // The comparisons are strict, so boxes that only touch, e.g. this right = 10 and other
        // left = 10, do not overlap; a null other gives false.
        return other != null && getLeft() < other.getRight() && other.getLeft() < getRight()
                && getTop() < other.getBottom() && other.getTop() < getBottom();
    }

    public void update() {}

    public void refresh() {
        update();
    }

    public void setCollisionTag(String tag) {
        collisionTag = tag;
    }

    public void paint(PolygonSpriteBatch batch, Point camera) {}

    public void deallocate() {}

    public static void deallocateStatic() {}
}
