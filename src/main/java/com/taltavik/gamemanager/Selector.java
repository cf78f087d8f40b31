package com.taltavik.gamemanager;

/** Entity selection by pointer (a desktop debugging aid); off until something selects. */
public class Selector {

    public static boolean selectionActive = false;

    public static void initialize() {
        selectionActive = false;
    }
}
