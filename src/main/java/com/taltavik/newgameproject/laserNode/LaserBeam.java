/*
 * Models a laser as a non-targetable enemy, drawn as one animation frame stretched between
 * startPoint and endPoint, with a four-corner polygon collider. Collider geometry comes in through
 * updateCollisionPoints, and updateObjectBounds rebuilds the bounds from those corners. Player
 * lasers join CustomBulletManager's playerLasers on construction and leave it when removed. The
 * static laserActive and lowestVolume are shared by all lasers for one frame: resetStaticState
 * clears them, each firing on-screen laser raises them in updateEnemy, and endFrame zeroes the
 * volume if none fired.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;

public class LaserBeam extends Enemy {

    public Point startPoint, endPoint;
    public int blendMode = 0;
    public boolean isDisabled = false;
    public boolean highlighted;
    public boolean firing;
    public boolean isDeallocating = false;
    public static long lastHitTime = 0;

    public static boolean laserActive;
    /**
     * Holds the largest volume among firing on-screen lasers since the last reset; lasers at 0.3
     * and 0.7 leave 0.7.
     */
    public static float lowestVolume;
    public VFXData vfxData;
    /**
     * Effect currently tracked by this laser; either completion callback clears it when that
     * effect finishes.
     */
    public Entity currentVFX = null;
    public Bitmap laserBitmap;

    public LaserBeam(int id, EntityMapInfo eMapInfo, float damage, boolean player, String animation, String texture, VFXData vfxData) {
        super(id, eMapInfo);
        targetable = false;
        // Packing is turned off before the laser cache loads; the texture is then looked up by key
        // in that shared cache.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLasers();

        laserBitmap = (Bitmap) BitmapCacher.laserAnticipations.get(texture);
        laserBitmap.setWrap(1, 0);

        // A damage of 0 falls back to 1, so a laser never starts with zero damage.
        if (damage != 0) {
            this.damage = damage;
        } else {
            this.damage = 1;
        }

        maxVolume = volume;

        // The collider starts at the enemy's position with a 4×2 corner array of zeros;
        // updateCollisionPoints fills the corners later.
        this.collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2]
                , left, right, top, bottom, eMapInfo.attributes);

        if (player) {
            collision.setCollisionTag("playerBullet");
        } else {
            collision.setCollisionTag("enemyBulletNonDestroyable");
        }

        this.animation = (Animation) BitmapCacher.laserAnimations.get(animation);

        this.vfxData = vfxData;

        // The same player flag that chose the collision tag decides registration in playerLasers.
        if (player) {
            CustomBulletManager.getInstance().playerLasers.add(this);
        }
        isDisabled = false;

    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int vfxTag) {
        super.onAdditiveVFXComplete(vfx, vfxTag);
        if (vfx.equals(currentVFX)) {
            currentVFX = null;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int vfxTag) {
        super.onVFXComplete(vfx, vfxTag);
        if (vfx.equals(currentVFX)) {
            currentVFX = null;
        }
    }

    public static void releaseStatic() {
    }

    public static void _initStatic() {
        // Also clears lastHitTime, whereas resetStaticState only clears the per-frame flag and
        // volume.
        lastHitTime = 0L;
        laserActive = false;
        lowestVolume = 0;
    }

    public static void resetStaticState() {
        laserActive = false;
        lowestVolume = 0;
    }

    /**
     * Ends the frame that resetStaticState began: with no laser firing, the shared volume goes
     * back to 0.
     */
    public static void endFrame() {
        if (!laserActive) lowestVolume = 0;
    }

    public static void _deallocateStatic() {
        laserActive = false;
    }

    public void setFiring(boolean state) {
        firing = state;
    }

    public boolean isFiring() {
        return firing;
    }

    public void setPoints(Point pointOne, Point pointTwo) {
        this.startPoint = pointOne;
        this.endPoint = pointTwo;
    }

    @Override
    public void _deallocateClass() {
        // This guard stops a nested call from releasing the points twice. The flag is cleared
        // after super returns, so a later call runs in full. The bitmap belongs to BitmapCacher's
        // laser cache, which other lasers share, so it is only dropped here.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (startPoint != null) {
            startPoint.release();
        }
        startPoint = null;
        if (endPoint != null) {
            endPoint.release();
        }
        endPoint = null;
        laserBitmap = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void onCreatedAllObjects() {

    }

    @Override
    public void updateObjectBounds() {
        Point[] collisionPointsLocal = ((CollisionPoly) collision).points;
        updateBoundsFromPoints(collisionPointsLocal);
    }

    /**
     * Bounds are the collider position plus the min and max of exactly four local corners, copied
     * to both this enemy and the collider. For example, position (100, 50) with x in −10..10 and y
     * in −5..5 gives left 90, right 110, top 45 and bottom 55. A disabled laser keeps its old
     * bounds.
     */
    public final void updateBoundsFromPoints( Point[] points) {
        if (isDisabled)return;
        CollisionPoly polygonCollisionLocal = ((CollisionPoly) collision);
        right =  polygonCollisionLocal.position[0] + Utility.maxOf(points[0].x, points[1].x, points[2].x, points[3].x) ;
        left =   polygonCollisionLocal.position[0] + Utility.minOf(points[0].x, points[1].x, points[2].x, points[3].x);
        top =    polygonCollisionLocal.position[1] + Utility.minOf(points[0].y, points[1].y, points[2].y, points[3].y);
        bottom = polygonCollisionLocal.position[1] + Utility.maxOf(points[0].y, points[1].y, points[2].y, points[3].y);
        polygonCollisionLocal.right = right;
        polygonCollisionLocal.left = left;
        polygonCollisionLocal.top = top;
        polygonCollisionLocal.bottom = bottom;
    }

    /**
     * Writes into the collider's existing Point objects rather than replacing them. Bounds are not
     * recomputed here and stay as they were until updateObjectBounds runs. A disabled laser
     * ignores the update.
     */
    public void updateCollisionPoints(float[] nPoint,float[][] nOllisionPointsLocal) {
        if (isDisabled)return;
        CollisionPoly polygonCollisionLocal = ((CollisionPoly) collision);
        polygonCollisionLocal.position[0] = nPoint[0];
        polygonCollisionLocal.position[1] = nPoint[1];
        polygonCollisionLocal.points[0].x=(nOllisionPointsLocal[0][0]);
        polygonCollisionLocal.points[0].y=(nOllisionPointsLocal[0][1]);
        polygonCollisionLocal.points[1].x=(nOllisionPointsLocal[1][0]);
        polygonCollisionLocal.points[1].y=(nOllisionPointsLocal[1][1]);
        polygonCollisionLocal.points[2].x=(nOllisionPointsLocal[2][0]);
        polygonCollisionLocal.points[2].y=(nOllisionPointsLocal[2][1]);
        polygonCollisionLocal.points[3].x=(nOllisionPointsLocal[3][0]);
        polygonCollisionLocal.points[3].y=(nOllisionPointsLocal[3][1]);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        if (isDisabled)return;
        drawBounds(polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void setRemove(boolean state) {
        super.setRemove(state);
        // Only a removal (state true) takes the laser out of playerLasers, and only when that list
        // exists.
        if (CustomBulletManager.getInstance().playerLasers != null && state) {
            CustomBulletManager.getInstance().playerLasers.remove(this);
        }
    }

    public void setDrawOrder(float drawOrder) {
        this.drawOrder = drawOrder;
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        if (isDisabled)return;
        Animation animation = this.animation;
        // Uses the current frame of the current animation sequence.
        Bitmap bitmap = animation.spriteFrames[animation.currentAnimation][animation.currentFrame].bitmap;
        // The frame's width is distance / scaleX so that after scaling it spans the two points;
        // for example, 200 units at scaleX 2 gives a width of 100. Pivoting at (0, half height)
        // and shifting up by half the height rotates it about startPoint with the beam centred on
        // the line.
        blendMode = -1;
        // stretch the frame from startPoint to endPoint, rotated towards endPoint
        Bitmap.drawBitmap(polygonSpriteBatch, bitmap, startPoint.x - cameraOffset.x, startPoint.y - bitmap.getHeight() / 2 - cameraOffset.y, blendMode, -1,
                (int) (Utility.distance(startPoint, endPoint) * (1.0f / getScaleX())), bitmap.getHeight(), 255, 255, 255, 255, 0.0f,
                bitmap.getHeight() / 2, (float) Utility.angleBetweenPoints(startPoint, endPoint), getScaleX(), getScaleY());
        collision.paint(polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        if (isDisabled)return;
        // firing is cleared before animation.update(), so the branch below runs only if firing
        // becomes true again during that update. Only then, and only if the laser lies inside
        // PolygonMap.paintRect, does it mark lasers active and raise the shared volume.
        firing = false;
        animation.update();
        if (firing && areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            laserActive = true;
            lowestVolume = (volume > lowestVolume) ? volume : lowestVolume;
        }
    }
}
