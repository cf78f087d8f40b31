package com.taltavik.newgameproject.views;

/**
 * Crate opening screen of the shooter; nothing of it is kept between runs.
 */
public class OpenCrateScreen {

    public static void deallocateStatic() {
    }
}
