/*
 * A PlainEntity holding a text that starts empty and is replaced by setText.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A text placed in a PolygonMap.
 */
public class DecorationText extends PlainEntity {
    public String text = "";

    public DecorationText(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
    public void setText(String text) {
        // A null text is stored as given.
        this.text = text;
    }
}
