package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The on-screen debug read-out: named values, timed messages and per-frame entity counts.
 * Collects nothing unless {@link #enabled}.
 */
public class DebugScreenDisplay {

    public static boolean enabled = false;

    public static int frameUpdateCount;
    public static int frameDrawCount;
    public static int updatedEntityCount;
    public static final ArrayList<Entity> updatedEntities = new ArrayList<Entity>();
    public static final ArrayList<Entity> drawnEntities = new ArrayList<Entity>();

    /** Named values, in the order first added. */
    private static final Map<String, Object> values = new LinkedHashMap<String, Object>();
    /** Timed messages and the time (ms) each one ends. */
    private static final Map<String, Long> messages = new LinkedHashMap<String, Long>();

    public static void addDebugText(String name, Object value) {
        if (enabled) {
            values.put(name, value);
        }
    }

    public static void removeDebugEntry(String name) {
        values.remove(name);
    }

    public static void showMessage(String message, int durationMs) {
        if (enabled) {
            messages.put(message, System.currentTimeMillis() + durationMs);
        }
    }

    public static void onEntityUpdated(Entity entity) {
        if (enabled) {
            frameUpdateCount++;
            updatedEntities.add(entity);
        }
    }

    public static void onEntityDrawn(Entity entity) {
        if (enabled) {
            frameDrawCount++;
            drawnEntities.add(entity);
        }
    }

    /** Drops the messages whose time is over. */
    public static void update() {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = messages.values().iterator(); it.hasNext(); ) {
            if (it.next() <= now) {
                it.remove();
            }
        }
    }
}
