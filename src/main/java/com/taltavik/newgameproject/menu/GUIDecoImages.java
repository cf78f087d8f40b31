package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Image placed on a GUI map (entities marked isGUIEntity).
 */
public class GUIDecoImages extends DecorationImage {

    public GUIDecoImages(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
