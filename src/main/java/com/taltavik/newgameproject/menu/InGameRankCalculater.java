package com.taltavik.newgameproject.menu;

/**
 * In-game rank of the shooter levels. PlayerProfile.loadProfile starts it; nothing in this version
 * reads a rank from it, so there is nothing to prepare.
 */
public class InGameRankCalculater {

    public static void initialize() {
    }
}
