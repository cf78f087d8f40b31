package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Debug level select view of the shooter (id 505 with Game.isDebugLevelSelect). Nothing in this
 * version opens it.
 */
public class ViewLevelSelectDebug extends PlainGameView {

    public ViewLevelSelectDebug() {
        viewId = 505;
    }
}
