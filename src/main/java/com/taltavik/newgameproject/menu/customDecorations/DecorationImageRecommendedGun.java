package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Recommended gun of the level, an image on the shooter's GUI maps.
 */
public class DecorationImageRecommendedGun extends DecorationImage {

    public DecorationImageRecommendedGun(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
