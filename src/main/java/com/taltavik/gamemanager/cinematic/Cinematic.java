package com.taltavik.gamemanager.cinematic;

/**
 * A scripted sequence of a PolygonMap that drives entities through their timelines.
 */
public class Cinematic {
    public static int nextUID = 0;

    public int UID = nextUID++;
    public String name = "";
    public String targetName;
    public boolean active;

    public int getUID() {
        return UID;
    }

    /**
     * The entity is leaving; this cinematic keeps no list of its entities.
     */
    public void removeEntity(com.taltavik.gamemanager.Entity entity) {
    }

    public void deactivate() {
        active = false;
    }

    @Override
    public String toString() {
        return name;
    }
}
