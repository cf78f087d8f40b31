package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Gun trial view of the shooter (id 524). Nothing in this version opens it, and there is no trial map
 * to enter.
 */
public class ViewGunTry extends PlainGameView {

    public ViewGunTry() {
        viewId = 524;
    }

    public static void startGunTry() {
    }

    public static void enterGunTryMap() {
    }

    public static void deallocateStatic() {
    }
}
