package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Controls mapping view of the shooter (id 523). Nothing in this version opens it.
 */
public class ViewControlsMapping extends PlainGameView {

    public ViewControlsMapping() {
        viewId = 523;
    }

    public static void deallocateStatic() {
    }
}
