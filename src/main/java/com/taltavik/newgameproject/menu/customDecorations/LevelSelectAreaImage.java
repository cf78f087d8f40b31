package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Area panel of the level select map, an image on the shooter's GUI maps.
 */
public class LevelSelectAreaImage extends DecorationImage {

    public LevelSelectAreaImage(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
