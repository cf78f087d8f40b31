/*
 * A polygon collider whose vertices are relative to a world position. localPoints keep the
 * unrotated shape, points the current shape, and left/right/top/bottom a world bounding box.
 * translate and setPosition shift only the position and the box, while setRotation rebuilds points
 * and the box from localPoints. Point tests and line crossings first move the query into local
 * space, then run against points.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A polygon collider of a PolygonMap (ground, obstacles, hazards). points are relative to
 * position; the flags come from the map attributes.
 */
public class CollisionPoly extends Collision {
    /**
     * Bit flags that can be combined with |, e.g. TYPE_GROUND | TYPE_MOVING = 5.
     */
    public static final int TYPE_GROUND = 1;
    public static final int TYPE_OBSTACLE = 2;
    public static final int TYPE_MOVING = 4;
    public static int groundFlags = TYPE_GROUND;

    public String name;
    /**
     * Two-element world offset {x, y}, kept by reference, so translate also changes the array the
     * caller passed in.
     */
    public float[] position;
    public Point[] points;
    /**
     * Unrotated vertices; setRotation always starts from these, so repeated rotations do not build
     * on each other.
     */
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

    /**
     * The bounds are taken as given and not computed from the points; each point row needs at
     * least an x and a y.
     */
    public CollisionPoly(String name, float[] position, float[][] points, float left, float right, float top, float bottom, DictionaryKeyValue attributes) {
        this.name = name;
        this.position = position;
        this.localPoints = points;
        this.points = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = new Point(points[i][0], points[i][1]);
        }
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

    /**
     * Shifts the position and the box by the same amount; the points stay local, so they need no
     * change.
     */
    public void translate(float dx, float dy) {
        position[0] += dx;
        position[1] += dy;
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    public void setPosition(float x, float y) {
        // Moves by the difference, so the box stays in step, e.g. going from (10, 20) to (15, 20)
        // is translate(5, 0).
        translate(x - position[0], y - position[1]);
    }

    /**
     * Sets the polygon's rotation (degrees) about pivot, from its unrotated points.
     */
    public void setRotation(Point pivot, float rotation) {
        // Puts the pivot into local space, because points are relative to position.
        float px = pivot.x - position[0];
        float py = pivot.y - position[1];
        // The box is rebuilt; the i == 0 checks seed it from the first vertex, so these zeros
        // remain only when there are no vertices.
        left = right = top = bottom = 0;
        for (int i = 0; i < localPoints.length; i++) {
            points[i].x = Utility.rotateX(px, py, localPoints[i][0], localPoints[i][1], rotation);
            points[i].y = Utility.rotateY(px, py, localPoints[i][0], localPoints[i][1], rotation);
            if (i == 0 || points[i].x < left) left = points[i].x;
            if (i == 0 || points[i].x > right) right = points[i].x;
            if (i == 0 || points[i].y < top) top = points[i].y;
            if (i == 0 || points[i].y > bottom) bottom = points[i].y;
        }
        // Turns the local box back into world coordinates.
        left += position[0];
        right += position[0];
        top += position[1];
        bottom += position[1];
    }

    /**
     * Even-odd test against the polygon.
     */
    @Override
    public boolean isInside(float x, float y) {
        // Casts a ray to the right of the point; each edge it crosses flips inside, e.g. in a
        // 0..10 square the point (5, 5) crosses only the x = 10 edge and ends inside.
        boolean inside = false;
        float px = x - position[0];
        float py = y - position[1];
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            // The edge must straddle py with one end above and the other not, so a shared vertex
            // counts once; straddling also means the two y values differ, so the divisor is never
            // zero.
            if ((points[i].y > py) != (points[j].y > py)
                    && px < (points[j].x - points[i].x) * (py - points[i].y) / (points[j].y - points[i].y) + points[i].x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Compares only the bounding boxes, not the polygon's shape.
     */
    public boolean isIntersecting(Collision other) {
        return overlaps(other);
    }

    /**
     * The y values where the vertical line at x crosses the polygon's edges.
     */
    public float[] getIntersectionsAtX(float x) {
        java.util.ArrayList<Float> ys = new java.util.ArrayList<>();
        float px = x - position[0];
        // The half-open span counts a vertex exactly at px for one edge only, and vertical edges
        // never match, so x2 - x1 is never zero. For the square (0,0),(10,0),(10,10),(0,10) at
        // position (0,0), x = 5 gives {0, 10}.
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            float x1 = points[j].x, y1 = points[j].y, x2 = points[i].x, y2 = points[i].y;
            if ((x1 <= px && px < x2) || (x2 <= px && px < x1)) {
                ys.add(y1 + (px - x1) * (y2 - y1) / (x2 - x1) + position[1]);
            }
        }
        // The values come out in edge order, not sorted by y.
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
            float x1 = points[j].x, y1 = points[j].y, x2 = points[i].x, y2 = points[i].y;
            // Same half-open rule as getIntersectionsAtX, on y; horizontal edges never match, so
            // y2 - y1 is never zero.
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
            // Draws a red outline, turning the vertices into world coordinates here and passing
            // the camera on to drawLine.
            Bitmap.drawLine(batch, points[j].x + position[0], points[j].y + position[1], points[i].x + position[0], points[i].y + position[1], 2, 255, 0, 0, 255, camera);
        }
    }

    @Override
    public void deallocate() {
        // Drops the riders list and the entity links; points, position and attributes are kept.
        playersOnTop.clear();
        owner = null;
        parentEntity = null;
    }
}
