package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/** Records the screen for debugging; never recording unless turned on. */
public class DebugScreenRecorder {

    private static DebugScreenRecorder instance;
    private static boolean recording = false;

    public static DebugScreenRecorder getInstance() {
        if (instance == null) {
            instance = new DebugScreenRecorder();
        }
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }

    /** Draws the recorder's overlay (nothing while not recording). */
    public void paint(PolygonSpriteBatch batch) {
    }
}
