package com.taltavik.newgameproject;

/**
 * Gold values of the cafe levels, loaded after the level table. The running game defines none.
 */
public class LevelGoldValue {

    public static void load() {
    }
}
