/*
 * Pooled player bullet drawn from a Spine skeleton. Each frame updateBullet optionally applies
 * gravity and then moves the bullet through BulletUtils. On death the bullet drops its collision,
 * hides, and may spawn a small blast at its impact bone. onDestroy hands the instance back to the
 * shared static pool, and static teardown releases every pooled instance's own animation before
 * dropping the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 *
 * Custom Bullet
 */
public class PlayerCustomBullet extends Bullet {

    /**
     * Being protected limits construction to this package and subclasses; Bullet receives zero for
     * both of its constructor values.
     */
    protected PlayerCustomBullet() {
        super(0, 0);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void updateBullet() {
        if (gravityEnabled) {
            applyGravity();
        }
        BulletUtils.moveBullet(this);
    }

    @Override
    public void animationEvent(int trackID, float elapsedTime, String animationName) {

    }

    @Override
    public void animationStateComplete(int trackID) {

    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {
        collision = null;
        hide = true;
        // The fallback blast spawns only when no impact VFX data is set, no impact has played,
        // bulletImpactVFX is zero, and the bullet still overlaps the map's removal rect.
        if (impactVFXData == null && isImpactPlayed == false && bulletImpactVFX == 0) {
            if (Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
                VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
            }
        }
    }

    //<editor-fold defaultstate = "collapsed" desc = "POOL">

    public static ObjectPool pool;

    //<editor-fold defaultstate = "collapsed" desc = "OVERRIDDEN METHODS">

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    //</editor-fold>

    @Override
    public void _deallocateClass() {
        // The deallocating flag stops re-entry if the super call leads back here. It is cleared at
        // the end, so a pooled instance can be deallocated again.
        if (deallocating) return;
        deallocating = true;

        if (ownAnimation != null) ownAnimation.deallocate();
        ownAnimation = null;

        super._deallocateClass();
        deallocating = false;

    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Each value of pool.pools is an ArrayList of pooled bullets. Every non-null bullet is
            // deallocated before its list is cleared, then the pool is cleared and set to null.
            Object[] arr = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) arr[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null)
                        ((PlayerCustomBullet) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }
    //</editor-fold>

    public boolean gravityEnabled;

    public boolean deallocating;

    public Animation ownAnimation;

}
