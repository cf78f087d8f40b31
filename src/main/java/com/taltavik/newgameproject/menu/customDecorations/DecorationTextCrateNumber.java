package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Number of crates the player holds, a text on the shooter's GUI maps.
 */
public class DecorationTextCrateNumber extends DecorationText {

    public DecorationTextCrateNumber(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
