package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Time until the next free crate, a text on the shooter's GUI maps.
 */
public class DecorationTextLootCrateRemainingTime extends DecorationText {

    public DecorationTextLootCrateRemainingTime(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
