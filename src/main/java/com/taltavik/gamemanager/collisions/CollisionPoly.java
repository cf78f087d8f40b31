package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A polygon collider of a PolygonMap (ground, obstacles, hazards). points are relative to
 * position; the flags come from the map attributes.
 */
public class CollisionPoly extends Collision {
    public static final int TYPE_GROUND = 1;
    public static final int TYPE_OBSTACLE = 2;
    public static final int TYPE_MOVING = 4;
    public static int groundFlags = TYPE_GROUND;

    public String name;
    public float[] position;
    public float[][] points;
    public float[][] localPoints;
    public float left, right, top, bottom;
    public DictionaryKeyValue attributes;
    public int collisionFlags = TYPE_GROUND;
    public int priority;
    public float damage;
    public float hitX, hitY;
    public boolean isComplex, isDeadly, isHazard, isMovable, isNonSolidHazard, isShock, isTrap, isCarrier;
    public boolean ignoreEnemy, ignoreGround, moveEnemy;
    public Entity owner;
    public Entity parentEntity;
    public ArrayList playersOnTop = new ArrayList();

    public CollisionPoly(String name, float[] position, float[][] points, float left, float right, float top, float bottom, DictionaryKeyValue attributes) {
        this.name = name;
        this.position = position;
        this.points = points;
        this.localPoints = points;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.attributes = attributes;
    }

    public static void setupAll(ArrayList<CollisionPoly> polys) {
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSolid() {
        return !isNonSolidHazard;
    }

    public void translate(float dx, float dy) {
        position[0] += dx;
        position[1] += dy;
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /**
     * Even-odd test against the polygon.
     */
    @Override
    public boolean isInside(float x, float y) {
        boolean inside = false;
        float px = x - position[0];
        float py = y - position[1];
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            if ((points[i][1] > py) != (points[j][1] > py)
                    && px < (points[j][0] - points[i][0]) * (py - points[i][1]) / (points[j][1] - points[i][1]) + points[i][0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    public boolean isIntersecting(Collision other) {
        return overlaps(other);
    }

    /**
     * The y values where the vertical line at x crosses the polygon's edges.
     */
    public float[] getIntersectionsAtX(float x) {
        java.util.ArrayList<Float> ys = new java.util.ArrayList<>();
        float px = x - position[0];
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            float x1 = points[j][0], y1 = points[j][1], x2 = points[i][0], y2 = points[i][1];
            if ((x1 <= px && px < x2) || (x2 <= px && px < x1)) {
                ys.add(y1 + (px - x1) * (y2 - y1) / (x2 - x1) + position[1]);
            }
        }
        float[] result = new float[ys.size()];
        for (int i = 0; i < result.length; i++) result[i] = ys.get(i);
        return result;
    }

    /**
     * The x values where the horizontal line at y crosses the polygon's edges.
     */
    public float[] getIntersectionsAtY(float y) {
        java.util.ArrayList<Float> xs = new java.util.ArrayList<>();
        float py = y - position[1];
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            float x1 = points[j][0], y1 = points[j][1], x2 = points[i][0], y2 = points[i][1];
            if ((y1 <= py && py < y2) || (y2 <= py && py < y1)) {
                xs.add(x1 + (py - y1) * (x2 - x1) / (y2 - y1) + position[0]);
            }
        }
        float[] result = new float[xs.size()];
        for (int i = 0; i < result.length; i++) result[i] = xs.get(i);
        return result;
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point camera) {
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            Bitmap.drawLine(batch, points[j][0] + position[0], points[j][1] + position[1], points[i][0] + position[0], points[i][1] + position[1], 2, 255, 0, 0, 255, camera);
        }
    }

    @Override
    public void deallocate() {
        playersOnTop.clear();
        owner = null;
        parentEntity = null;
    }
}
