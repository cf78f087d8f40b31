package com.taltavik.platform;

/**
 * A timed music event; fired is cleared whenever the music starts again.
 */
public class Event {
    public boolean fired;
}
