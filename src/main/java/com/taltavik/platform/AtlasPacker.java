package com.taltavik.platform;

/**
 * Packs loaded bitmaps into shared atlas pages; holds no state on desktop.
 */
public class AtlasPacker {
    public static void deallocateStatic() {
    }
}
