package com.taltavik.debug;

/** Free camera scrolling for debugging; while active the gameplay view leaves the camera alone. */
public class DebugFreeScroller {

    public static boolean active = false;
}
