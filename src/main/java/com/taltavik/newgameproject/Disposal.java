package com.taltavik.newgameproject;

/**
 * Static state of deferred disposal; it holds nothing between runs.
 */
public class Disposal {

    public static void deallocateStatic() {
    }

    public static void resetStatics() {
    }
}
