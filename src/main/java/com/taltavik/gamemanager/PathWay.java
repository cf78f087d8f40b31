package com.taltavik.gamemanager;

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
