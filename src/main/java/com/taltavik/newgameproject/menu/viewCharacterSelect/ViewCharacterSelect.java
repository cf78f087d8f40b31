package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Character selection view of the shooter (id 509). Nothing in this version opens it.
 */
public class ViewCharacterSelect extends PlainGameView {

    public ViewCharacterSelect() {
        viewId = 509;
    }
}
