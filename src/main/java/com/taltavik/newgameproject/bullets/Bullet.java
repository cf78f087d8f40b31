package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFXData;

/**
 * Base of the shooter's bullets. Subclasses move and draw themselves; the update and paint passes
 * go through updateBullet and paintBullet.
 */
public abstract class Bullet extends GameObject {

    public int bulletType;
    public int gunType;
    public VFXData impactVFXData;
    public boolean isImpactPlayed;
    public int bulletImpactVFX;
    public Bone impactVFXBone;
    public float gravity = 0.3f;

    public Bullet(int objectID, int bulletType) {
        super(objectID);
        this.bulletType = bulletType;
        this.isBullet = true;
    }

    public abstract void paintBullet(PolygonSpriteBatch batch, Point camera);

    public abstract void updateBullet();

    public abstract void onBulletDie();

    public void onCollisionFirstHit(GameObject gameObject) {
    }

    public void onCollisionBullet(GameObject gameObject) {
    }

    public void applyGravity() {
        velocity.y += gravity * deltaTime;
    }

    public Point getImpactVFXPos() {
        return impactVFXBone != null ? new Point(impactVFXBone.getWorldX(), impactVFXBone.getWorldY()) : position;
    }

    public void onPlayedBloodEffect() {
        isImpactPlayed = true;
    }

    @Override
    public void update() {
        updateBullet();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point camera) {
        paintBullet(batch, camera);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * No bullet pool is read in the running game.
     */
    public static void loadBulletPools(String path) {
    }

    /**
     * Deallocates every pooled object of the given class and clears the pool.
     */
    public static void deallocatePool(ObjectPool pool, Class type) {
        if (pool == null) return;
        pool.clear();
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
