package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Help view of the shooter (id 504). Nothing in this version opens it.
 */
public class ViewHelp extends PlainGameView {

    public ViewHelp() {
        viewId = 504;
    }
}
