package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Indicator of a gadget running very low, an image on the shooter's GUI maps.
 */
public class VeryLowIndicator extends DecorationImage {

    public VeryLowIndicator(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
