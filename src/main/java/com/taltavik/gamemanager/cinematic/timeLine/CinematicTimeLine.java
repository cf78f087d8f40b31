package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

/**
 * One animated property of an entity in a cinematic.
 */
public class CinematicTimeLine {
    public void onEntitySleep(Entity entity) {
    }
}
