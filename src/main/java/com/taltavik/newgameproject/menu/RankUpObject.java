package com.taltavik.newgameproject.menu;

/**
 * Rank-up display of the shooter menu; nothing of it is kept between runs.
 */
public class RankUpObject {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
