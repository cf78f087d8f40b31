package com.taltavik.gamemanager;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A light placed in a PolygonMap; it draws nothing.
 */
public class StaticLight extends PlainEntity {
    public StaticLight(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
}
