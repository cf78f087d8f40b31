package com.taltavik.newgameproject;

/**
 * Where a shooter level restarts: start position, the music to play and the switches to turn on.
 */
public class CheckpointInfo {

    public float x;
    public float y;
    public String musicName;
    public String[] switchNames;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getMusicName() {
        return musicName;
    }

    public String[] getSwitchNames() {
        return switchNames;
    }
}
