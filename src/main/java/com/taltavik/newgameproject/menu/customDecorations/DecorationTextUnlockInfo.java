package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Unlock rank and price of the selected item, a text on the shooter's GUI maps.
 */
public class DecorationTextUnlockInfo extends DecorationText {

    public DecorationTextUnlockInfo(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
