package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Number of stamina points, a text on the shooter's GUI maps.
 */
public class DecorationTextPlayerStaminaNum extends DecorationText {

    public DecorationTextPlayerStaminaNum(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
