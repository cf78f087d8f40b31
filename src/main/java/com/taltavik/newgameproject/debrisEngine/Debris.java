/*
 * Pooled falling sprite built from a BulletData snapshot. spawn takes an instance from the static
 * pool, setup loads its bitmap and copies motion and transform, and the object joins the
 * PolygonMap list. Each update moves it, applies gravity and snaps it onto the ground polygon
 * beneath it. Once grounded its timer runs, and when the timer fires the object is flagged for
 * removal. onDestroy hands it back to the pool, so initPool must have run before spawn.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject{

    public static ObjectPool pool;
    public Bitmap bitmap;
    public Timer timer = new Timer(5);


    protected Debris() {
        super(0);
    }

    /**
     * Instances are recycled, so the ground flag, remove flag and timer left over from a previous
     * life are reset here. Packing is turned off only for this one bitmap load.
     */
    public final void setup(String name, BulletData data) {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        bitmap = new Bitmap(name);
        Bitmap.resetPacking();
        timer.setDuration(5);
        timer.start();
        isOnGround = false;
        setRemove(false);
        applyBulletData(data);
    }

    public final void applyBulletData(BulletData data){
        maxVelocityY = 10;
        gravity = 0.2f;
        position.set(data.posX, data.posY);
        velocity.set(data.velX, data.velY);
        setScale(data.scaleX, data.scaleY);
        rotation = data.angle;
    }
    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        GameObjectUtils.moveHorizontally(this);
        GameObjectUtils.applyGravity(this);
        snapToGround();

        // Velocity is zeroed and the timer advances only while grounded, so debris that is still
        // falling never expires.
        if (isOnGround) {
            velocity.reset();
            if (timer.update(deltaTime)) {
                timer.stop();
                setRemove(true);
            }
        }

    }

    public void snapToGround() {

        float left = position.x;
        // Probes the bitmap's bottom edge, with y growing downward. Example: height 20 and y 100
        // give bottom 110; with crossings at 108 and 140 the nearest, 108, wins and y becomes
        // ceil(98) = 98.
        float bottom = position.y + bitmap.getHeight() / 2;

        CollisionPoly groundCol = PolygonMap.getInstance().findPolyAnyFlag(left, bottom, (belowCollisionPoly));

        if (groundCol != null) {
            float correctedBottom = Utility.nearestValue(groundCol.getIntersectionsAtX(left), bottom);
            position.y = (float) Math.ceil(correctedBottom - bitmap.getHeight() / 2);

            this.isOnGround = true;
            this.belowCollisionPoly = groundCol;
        } else {
            this.isOnGround = false;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String type) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point offset) {
        Bitmap.drawBitmap(polyBatch, bitmap, position.x - bitmap.getWidth() / 2f - offset.x, position.y - bitmap.getHeight() / 2f - offset.y, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, rotation, getScaleX(), getScaleY());

    }



    @Override
    public void onDestroy() {
        pool.returnObject(this);

    }

    // Debris Manages there own Pooling
    public static void initPool() {
        // Built once with 100 instances. On failure the error is printed and pool stays null.
        if (pool == null) {
            try {
                pool = new ObjectPool();
                pool.createPool(Debris.class, 100);
            } catch (Exception e) {
                Debug.print("Error creating Debris Pool");
                e.printStackTrace();
            }
        }
    }














    public static Debris spawn(String spritePath, BulletData bulletData) {
        // getObject yields null when every instance is in use. That null is logged and returned to
        // the caller.
        Debris debris = (Debris) pool.getObject(Debris.class);
        if (debris == null) {
            Debug.print("Debris Pool Empty", (short) 2);
        } else {
            debris.setup(spritePath, bulletData);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), debris , debris.name, null);
        }
        return debris;
    }

}
