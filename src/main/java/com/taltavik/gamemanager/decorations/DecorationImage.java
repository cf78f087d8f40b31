/*
 * A PlainEntity holding a bitmap, whose visibility is stored inverted in the inherited hide flag.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A still image placed in a PolygonMap.
 */
public class DecorationImage extends PlainEntity {
    public Bitmap image;

    public DecorationImage(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
    public void setVisibility(boolean visible) {
        // setVisibility(false) sets hide to true.
        hide = !visible;
    }
}
