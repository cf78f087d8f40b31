package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Title view of the shooter (id 540). Nothing in this version opens it.
 */
public class ViewTitle extends PlainGameView {

    public ViewTitle() {
        viewId = 540;
    }
}
