package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewMetaLoop;

/**
 * Area selection screen (425) of the meta loop view. This version offers no area to select.
 */
public class ScreenAreaSelect extends Screen {

    public ScreenAreaSelect(ViewMetaLoop view) {
        super(425, view);
    }
}
