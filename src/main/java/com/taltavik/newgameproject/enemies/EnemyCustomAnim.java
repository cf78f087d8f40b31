package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Map enemy driven only by its own skeleton animation; it has no behaviour of its own.
 */
public class EnemyCustomAnim extends Enemy {

    public static final int OBJECT_ID = 1;

    public SkeletonResources skeletonResources;

    public EnemyCustomAnim(SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        super(OBJECT_ID, mapInfo);
        this.skeletonResources = skeletonResources;
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch batch, Point camera) {
    }

    @Override
    public void updateEnemy() {
    }
}
