package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

/**
 * A cinematic timeline that plays sounds.
 */
public class AudioCinematicTimeline extends CinematicTimeLine {
    public void printSounds(Entity entity) {
    }
}
