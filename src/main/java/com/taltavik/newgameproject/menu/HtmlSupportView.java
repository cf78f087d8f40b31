package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Support page view of the shooter (id 530). Nothing in this version opens it.
 */
public class HtmlSupportView extends PlainGameView {

    public HtmlSupportView() {
        viewId = 530;
    }
}
