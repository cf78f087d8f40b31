/*
 * Passes id, settings and view unchanged to GuiScreens and adds no behaviour of its own.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * Screen of the shooter's crate selection view.
 */
public class CrateSelectScreen extends GuiScreens {

    public CrateSelectScreen(int id, Object settings, GUIGameView view) {
        super(id, settings, view);
    }
}
