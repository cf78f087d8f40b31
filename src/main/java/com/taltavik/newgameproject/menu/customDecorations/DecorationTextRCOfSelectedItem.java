package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Cash price of the selected item, a text on the shooter's GUI maps.
 */
public class DecorationTextRCOfSelectedItem extends DecorationText {

    public DecorationTextRCOfSelectedItem(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
