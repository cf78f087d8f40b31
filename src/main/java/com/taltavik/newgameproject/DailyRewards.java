package com.taltavik.newgameproject;

/**
 * Daily reward flag of the old menu.
 */
public class DailyRewards {

    public static boolean isRewardAvailable;

    public static void deallocateStatic() {
        isRewardAvailable = false;
    }
}
