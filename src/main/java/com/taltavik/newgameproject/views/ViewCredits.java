package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Credits view of the shooter (id 502). Nothing in this version opens it.
 */
public class ViewCredits extends PlainGameView {

    public ViewCredits() {
        viewId = 502;
    }

    public static void deallocateStatic() {
    }
}
