package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * The screen of a shooter GUI view, built from the view's screen settings.
 */
public class GuiScreens extends Screen {

    public Object settings;

    public GuiScreens(int id, Object settings, GUIGameView view) {
        super(id, view);
        this.settings = settings;
    }
}
