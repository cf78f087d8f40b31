package com.taltavik.newgameproject.screens;

/**
 * Debug configuration overlay of the shooter. While visible it takes the input from the view; this
 * version never shows it.
 */
public class DebugConfigView {

    public static boolean isVisible;

    public static void resetStatics() {
        isVisible = false;
    }

    public static void deallocateStatic() {
        isVisible = false;
    }
}
