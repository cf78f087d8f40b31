package com.taltavik.newgameproject;

/**
 * Static state of the old daily reward screen; it holds nothing between runs.
 */
public class GuiDailyRewardManager {

    public static void deallocateStatic() {
    }

    public static void resetStatics() {
    }
}
