package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A named path of a PolygonMap that entities move along.
 */
public class PathWay {
    public static DictionaryKeyValue<String, PathWay> allPaths;

    public String name = "";
    public float left, right, top, bottom;
    public DictionaryKeyValue data;
    public int direction = 1;
    public Point velocity = new Point();

    public PathWay(DictionaryKeyValue data) {
        this.data = data;
        Object n = data.get("name");
        if (n != null) {
            name = n.toString();
        }
    }

    public static void linkAll(DictionaryKeyValue<String, PathWay> paths) {
        allPaths = paths;
    }

    /**
     * Puts the entity on the path of that name, if there is one.
     */
    public static void setPathFromName(Entity entity, String name, int direction) {
        if (allPaths == null) return;
        PathWay path = allPaths.get(name);
        if (path != null) {
            entity.pathWay = path;
            path.direction = direction;
        }
    }

    /**
     * The velocity that keeps an entity on the path; the path keeps no points, so the entity
     * keeps its velocity.
     */
    public Point getVelocity(Point position, Point currentVelocity, float speed, int pathType) {
        velocity.set(currentVelocity.x, currentVelocity.y);
        return velocity;
    }

    public Point reverseDirection() {
        direction = -direction;
        velocity.set(-velocity.x, -velocity.y);
        return velocity;
    }

    public void setDirection(int direction) {
        if (direction != this.direction) {
            reverseDirection();
        }
    }

    public void reset(Entity entity, int direction) {
        restart();
    }

    public void changePosition() {
    }

    public void paint(PolygonSpriteBatch batch, Point camera) {
    }

    public void changeDirection(String value) {
        direction = -direction;
    }

    public void restart() {
    }

    public void _deallocateClass() {
        data = null;
    }

    public static void deallocate() {
        allPaths = null;
    }
}
