/*
 * Keeps touch events in memory, each tagged with the frame it happened in. The game calls update
 * once per frame to advance that frame number, and record for each input event.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Point;

import java.util.ArrayList;

/** Records touch input frame by frame for debugging; records nothing unless turned on. */
public class GameplayRecorder {

    public static boolean isRecording = false;

    /** The frame being recorded. */
    private static int frame;

    /** One recorded input. */
    private static class Record {
        public final int frame;
        public final String event;
        public final float x;
        public final float y;
        public final boolean pressed;

        Record(int frame, String event, float x, float y, boolean pressed) {
            this.frame = frame;
            this.event = event;
            this.x = x;
            this.y = y;
            this.pressed = pressed;
        }
    }

    private static final ArrayList<Record> records = new ArrayList<Record>();

    /**
     * position must be non-null while recording. Its x and y are copied, so later changes to that
     * Point leave the record as it was.
     */
    public static void record(String event, Point position, boolean pressed) {
        if (isRecording) {
            records.add(new Record(frame, event, position.x, position.y, pressed));
        }
    }

    /**
     * The count advances even while nothing is being recorded, so frame numbers keep counting game
     * frames.
     */
    public static void update() {
        frame++;
    }
}
