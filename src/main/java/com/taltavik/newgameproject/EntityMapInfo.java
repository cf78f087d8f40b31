/*
 * Turns a raw map record into typed fields. init() sets defaults for code-made entities. init(map,
 * itemData) applies those defaults and then overwrites them with what the record holds, so a
 * missing key keeps its default. initWithVertices then adds the vertex bounds. copyFrom gives the
 * copy its own float arrays and attributes map but shares flags, rawData and collisionData with
 * the source.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * One map record as the entities read it: name, position (x, y, depth), rotation, scale, colour,
 * bounds (left, top, right, bottom of the vertices), the "key=value;..." attributes and the raw
 * record itself.
 */
public class EntityMapInfo {

    public String name;
    public String uid;
    public float[] position;
    public float[] rotation;
    public float[] scale;
    public float[] color;
    public float[] tint;
    public float[] bounds;
    public float[] collisionData;
    public DictionaryKeyValue<String, String> attributes;
    public DictionaryKeyValue<String, String> flags;
    public DictionaryKeyValue rawData;
    public String mapPath;
    public String skeletonPath;
    public boolean skipLoading;

    public EntityMapInfo() {
    }

    public EntityMapInfo(EntityMapInfo other) {
        copyFrom(other);
    }

    /**
     * Defaults for an entity made in code: origin, no rotation, unit scale, white.
     */
    public void init() {
        name = "";
        position = new float[]{0, 0, 0};
        rotation = new float[]{0, 0, 0};
        scale = new float[]{1, 1, 1};
        color = new float[]{255, 255, 255, 255};
        tint = new float[]{1, 1, 1, 1};
        bounds = new float[]{0, 0, 0, 0};
        attributes = new DictionaryKeyValue<String, String>();
        flags = new DictionaryKeyValue<String, String>();
        rawData = new DictionaryKeyValue();
    }

    /**
     * Reads a map record: "name", "position", "rotation", "scale", "color" (comma separated
     * numbers), "attributes" ("key=value;...") and "skeleton".
     */
    public void init(PolygonMap map, DictionaryKeyValue itemData) {
        init();
        rawData = itemData;
        name = (String) itemData.get("name");
        uid = (String) itemData.get("uid");
        // readFloats treats the default's length as a minimum: a position of "(5,7)" gives {5, 7,
        // 0}, and the missing depth stays 0.
        position = readFloats(itemData, "position", position);
        rotation = readFloats(itemData, "rotation", rotation);
        scale = readFloats(itemData, "scale", scale);
        color = readFloats(itemData, "color", color);
        skeletonPath = (String) itemData.get("skeleton");
        // A missing key gives null, which parseBoolean turns into false; only "true", in any
        // letter case, gives true.
        skipLoading = Boolean.parseBoolean((String) itemData.get("skipLoading"));
        String attr = (String) itemData.get("attributes");
        if (attr != null) {
            String[] entries = attr.split(";");
            for (int i = 0; i < entries.length; i++) {
                int eq = entries[i].indexOf('=');
                // Entries with no '=' or with '=' first (eq of 0 or -1) are skipped. Example: "hp
                // = 10;;speed=2" gives hp to 10 and speed to 2 once trimmed.
                if (eq > 0) attributes.put(entries[i].substring(0, eq).trim(), entries[i].substring(eq + 1).trim());
            }
        }
        // Uses an empty string when the attribute is absent, so mapPath is never null after init.
        mapPath = attributes.get("mapPath") != null ? attributes.get("mapPath") : "";
    }

    public void initWithSkeleton(PolygonMap map, DictionaryKeyValue itemData) {
        init(map, itemData);
    }

    /**
     * Also reads "vertices" ("(x,y),(x,y),...") into bounds, relative to the position, and into
     * collisionData as the box offsets left, right, top, bottom.
     */
    public void initWithVertices(PolygonMap map, DictionaryKeyValue itemData) {
        init(map, itemData);
        String vertices = (String) itemData.get("vertices");
        if (vertices == null) return;
        // Example: "(1,2),(3,4)" loses its '(' to become "1,2),3,4)", which splits on ')' plus an
        // optional comma into "1,2" and "3,4". The trailing empty piece is dropped by split.
        String[] points = vertices.replace("(", "").split("\\),?");
        // Starting from the opposite extremes lets the first vertex set all four sides.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            float x = Float.parseFloat(xy[0].trim());
            float y = Float.parseFloat(xy[1].trim());
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
        }
        bounds = new float[]{left, top, right, bottom};
        // The same four numbers in a different order: vertices (1,2),(3,4) give bounds {1, 2, 3,
        // 4} and collisionData {1, 3, 2, 4}.
        collisionData = new float[]{left, right, top, bottom};
    }

    public void copyFrom(EntityMapInfo other) {
        name = other.name;
        uid = other.uid;
        position = copy(other.position);
        rotation = copy(other.rotation);
        scale = copy(other.scale);
        color = copy(other.color);
        tint = copy(other.tint);
        bounds = copy(other.bounds);
        // Shared, not copied, like flags and rawData, so a change through either instance shows in
        // both.
        collisionData = other.collisionData;
        // A new map, so attributes added to the copy leave the source's attributes unchanged.
        attributes = new DictionaryKeyValue<String, String>();
        if (other.attributes != null) attributes.putAll(other.attributes);
        flags = other.flags;
        rawData = other.rawData;
        mapPath = other.mapPath;
        skeletonPath = other.skeletonPath;
        skipLoading = other.skipLoading;
    }

    public void _deallocateClass() {
        attributes = null;
        flags = null;
        rawData = null;
        collisionData = null;
    }

    private static float[] copy(float[] values) {
        return values == null ? null : values.clone();
    }

    private static float[] readFloats(DictionaryKeyValue itemData, String key, float[] fallback) {
        String text = (String) itemData.get(key);
        // Blank or absent text returns the fallback array itself, not a copy.
        if (text == null || text.trim().length() == 0) return fallback;
        String[] parts = text.replace("(", "").replace(")", "").split(",");
        // The array is the longer of the two lengths, so extra parsed values are kept and missing
        // ones take the defaults. A part that is not a number throws NumberFormatException.
        float[] values = new float[Math.max(parts.length, fallback.length)];
        System.arraycopy(fallback, 0, values, 0, fallback.length);
        for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i].trim());
        return values;
    }
}
