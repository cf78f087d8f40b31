package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Survival mode view of the shooter (id 514). Nothing in this version opens it.
 */
public class ViewSurvival extends PlainGameView {

    public static boolean isNewRun;

    public ViewSurvival() {
        viewId = 514;
    }

    public static void deallocateStatic() {
        isNewRun = false;
    }
}
