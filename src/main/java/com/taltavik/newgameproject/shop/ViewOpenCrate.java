package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.PlainGameView;

/**
 * Crate opening view of the shooter (id 525). Nothing in this version opens it.
 */
public class ViewOpenCrate extends PlainGameView {

    public GameFont font;

    public ViewOpenCrate() {
        viewId = 525;
    }

    public static void deallocateStatic() {
    }
}
