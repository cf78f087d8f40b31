package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A particle timeline placed in a PolygonMap.
 */
public class DecorationTimelineFX extends PlainEntity {
    public DecorationTimelineFX(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
}
