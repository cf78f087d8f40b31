/*
 * Every query reads the SkeletonBounds cache, so results reflect the pose at the last update()
 * call, not the skeleton's live pose. With boxName set, isInside only matches that exact name;
 * otherwise it takes any attachment whose lowercased name ends in "box". The four edges are the
 * cache's combined minimum and maximum.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * Tap areas of a skeleton: its visible bounding-box attachments whose names end in "box"
 * ("play_box", "closeBox"). update() takes their polygons from the skeleton's current pose.
 */
public class CollisionSpine extends Collision {
    public Skeleton skeleton;
    public SkeletonBounds bounds = new SkeletonBounds();
    /** When set, only the bounding box of this name counts for isInside. */
    public String boxName;

    public CollisionSpine(Skeleton skeleton) {
        this.skeleton = skeleton;
        update();
    }

    public CollisionSpine(Skeleton skeleton, String boxName) {
        this(skeleton);
        this.boxName = boxName;
    }

    @Override
    public void update() {
        if (skeleton != null) {
            // Passing true also refreshes the min/max box that getLeft through getBottom return.
            bounds.update(skeleton, true);
        }
    }

    /**
     * The name of the tap area that holds the point, "" when none does.
     */
    public String getCollidedBoxName(float x, float y) {
        Array<BoundingBoxAttachment> boxes = bounds.getBoundingBoxes();
        Array<FloatArray> polygons = bounds.getPolygons();
        // Walks from the last box to the first, so where areas overlap the later attachment wins;
        // boxes and polygons share indices.
        for (int i = boxes.size - 1; i >= 0; i--) {
            String name = boxes.get(i).getName();
            // The suffix test ignores case, so both "closeBox" and "play_box" qualify.
            if (name.toLowerCase().endsWith("box") && bounds.containsPoint(polygons.get(i), x, y)) {
                return name;
            }
        }
        return "";
    }

    @Override
    public boolean isInside(float x, float y) {
        // Matches the exact, case-sensitive name; the "box" suffix rule does not apply here.
        if (boxName != null) {
            Array<BoundingBoxAttachment> boxes = bounds.getBoundingBoxes();
            for (int i = 0; i < boxes.size; i++) {
                if (boxes.get(i).getName().equals(boxName) && bounds.containsPoint(bounds.getPolygons().get(i), x, y)) {
                    return true;
                }
            }
            return false;
        }
        // With no name set, any tap area counts.
        return !getCollidedBoxName(x, y).equals("");
    }

    @Override
    public float getLeft() {
        return bounds.getMinX();
    }

    @Override
    public float getRight() {
        return bounds.getMaxX();
    }

    @Override
    public float getTop() {
        return bounds.getMinY();
    }

    @Override
    public float getBottom() {
        return bounds.getMaxY();
    }

    /**
     * Debug outline of every tap area, shifted by -camera.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point camera) {
        // Draws nothing unless Bitmap.debug is on.
        if (!Bitmap.debug) return;
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            float[] v = polygons.get(i).items;
            int n = polygons.get(i).size;
            // Vertices are flat x, y pairs, and k wraps to 0 to close the outline, e.g. with n = 8
            // the last edge runs from index 6 back to 0.
            for (int j = 0; j + 1 < n; j += 2) {
                int k = (j + 2) % n;
                Bitmap.drawLine(batch, v[j], v[j + 1], v[k], v[k + 1], 2, 0, 255, 0, 255, camera);
            }
        }
    }

    @Override
    public void deallocate() {
        // The bounds are kept, and a later update() does nothing because skeleton is null.
        skeleton = null;
    }
}
