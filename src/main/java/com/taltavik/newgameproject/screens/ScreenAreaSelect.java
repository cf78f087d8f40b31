package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.views.ViewMetaLoop;

/**
 * Area selection of the meta loop view. This version offers no area to select.
 */
public class ScreenAreaSelect {

    public ViewMetaLoop view;

    public ScreenAreaSelect(ViewMetaLoop view) {
        this.view = view;
    }

    public void deallocate() {
        view = null;
    }
}
