package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A Spine animation in a PolygonMap that moves along a path.
 */
public class DecorationAnimationMoving extends DecorationAnimation {
    public DecorationAnimationMoving(SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        super(skeletonResources, mapInfo);
    }

}
