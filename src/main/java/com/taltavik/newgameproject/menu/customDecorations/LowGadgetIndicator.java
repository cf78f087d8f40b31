package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Indicator of a gadget running low, an image on the shooter's GUI maps.
 */
public class LowGadgetIndicator extends DecorationImage {

    public LowGadgetIndicator(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
