package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Daily pack panel placed on the shooter menu map.
 */
public class DailyPackDisplay extends DecorationImage {

    public DailyPackDisplay(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    public void onPointerPressed(int x, int y) {
    }
}
