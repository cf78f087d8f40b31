package com.taltavik.newgameproject.screens;

/**
 * Control layout screen of the shooter; nothing of it is kept between runs.
 */
public class ScreenAdjustControll {

    public static void resetStatics() {
    }

    public static void deallocateStatic() {
    }
}
