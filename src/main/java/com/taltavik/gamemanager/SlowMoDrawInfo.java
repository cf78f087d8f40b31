package com.taltavik.gamemanager;

/**
 * One skeleton queued for SlowMoDrawOrder, with its optional label.
 */
public class SlowMoDrawInfo {
    public Animation animation;
    public boolean showLabel;
    public String label;
}
