package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GuiSubGameView;

/**
 * Daily reward panel shown over the shooter menu.
 */
public class GuiScreenDailyReward extends GuiSubGameView {

    public int id;
    public GUIGameView view;

    public GuiScreenDailyReward(int id, Object settings, GUIGameView view) {
        this.id = id;
        this.view = view;
    }
}
