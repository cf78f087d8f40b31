/*
 * A PlainEntity built from map info that also keeps the skeleton resources it was given; it does
 * not load them itself.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A Spine animation placed in a PolygonMap.
 */
public class DecorationAnimation extends PlainEntity {
    public SkeletonResources skeletonResources;

    public DecorationAnimation(SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        super(mapInfo);
        this.skeletonResources = skeletonResources;
    }
}
