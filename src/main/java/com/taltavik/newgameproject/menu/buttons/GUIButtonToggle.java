package com.taltavik.newgameproject.menu.buttons;

/**
 * Toggle button of the shooter GUI maps; nothing of it is kept between runs.
 */
public class GUIButtonToggle {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
