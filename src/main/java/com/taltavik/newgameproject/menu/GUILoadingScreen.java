package com.taltavik.newgameproject.menu;

/**
 * Loading screen of the shooter GUI views; nothing of it is kept between runs.
 */
public class GUILoadingScreen {

    public static void deallocateStatic() {
    }
}
