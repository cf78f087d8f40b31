/*
 * Holds the timelines that one cinematic applies to one entity, along with an active flag and a
 * time counter. start() turns the flag on and sets the counter back to zero. _deallocateClass()
 * empties the timelines and drops every reference the manager holds.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The timelines one cinematic applies to one entity.
 */
public class EntityTimeLineManager {
    public Cinematic cinematic;
    public Entity owner;
    public Entity timelineEntity;
    public DictionaryKeyValue timelines = new DictionaryKeyValue();
    public boolean active;
    public int currentTime;

    /**
     * Also points timelineEntity at the owner, so aiming the timelines at another entity takes an
     * assignment after this call.
     */
    public void setOwner(Entity owner) {
        this.owner = owner;
        this.timelineEntity = owner;
    }

    public void start() {
        active = true;
        currentTime = 0;
    }

    public void onReversed() {
    }

    public void updateTimeLines() {
    }

    public void _deallocateClass() {
        timelines.clear();
        owner = null;
        timelineEntity = null;
        cinematic = null;
    }

    public static void deallocateStatic() {
    }
}
