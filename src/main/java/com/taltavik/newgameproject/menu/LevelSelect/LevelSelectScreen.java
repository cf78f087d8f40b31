package com.taltavik.newgameproject.menu.LevelSelect;

/**
 * Level select screen of the shooter; nothing of it is kept between runs.
 */
public class LevelSelectScreen {

    public static void resetStatics() {
    }

    public static void deallocateStatic() {
    }
}
