package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A particle timeline in a PolygonMap that moves along a path.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {
    public DecorationTimelineFXMoving(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

}
