/*
 * A pooled game object that plays one skeleton animation beside a source entity, optionally pinned
 * to a bone. create3 takes an instance from the static pool, resets it through initialize and
 * registers it with the meta loop view when one exists, otherwise with the polygon map. Each
 * update moves it with its bone, its horizontal velocity and the SimpleObject scroll, and paint
 * renders the skeleton. When an animation state completes it marks itself for removal, and
 * onDestroy hands it back to the pool. initVFXPool must run before create3, because pool starts
 * null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class VFXTrail extends GameObject {
    public static final int smallBlastId = PlatformService.hashString("smallBlast");
    public static ObjectPool pool;
    public boolean looping;
    public Entity sourceEntity;
    public boolean deallocating;
    public boolean followBone;
    public Bone bone;
    public SkeletonAnimation trailAnimation;
    public boolean isGUIEffect;

    //region Static VFX
    // Takes a trail from the pool, initializes it and adds it to the meta loop view or the map.
    public static VFXTrail create3(int animId, float x, float y, boolean followBone, int autoUpdate, float rotation, float scale, boolean looping, float r, float g, float b, float a, Bone bone, Entity entity, boolean isParent, boolean argIsParent) {
        // An exhausted pool gives null instead of a new allocation, so callers must handle a null
        // trail.
        VFXTrail vfx = (VFXTrail) pool.getObject(VFXTrail.class);
        if (vfx == null) {
            Debug.print("VFX TRAIL Pool Empty");
            return null;
        }
        vfx.initialize(animId, x, y, followBone, autoUpdate, rotation, scale, looping, r, g, b, a, bone, entity, isParent, argIsParent);
        vfx.gameObject = null;
        // The meta loop view takes precedence; the map only receives trails when that view has no
        // instance.
        if (ViewMetaLoop.getInstance() != null) {
            ViewMetaLoop.getInstance().entities.add(vfx);
        } else {
            PolygonMap.getInstance().addEntity(vfx);
        }
        return vfx;
    }

    public static VFXTrail createAt(int animId, float x, float y, boolean followBone, int autoUpdate, float rotation, float scale, boolean looping, float r, float g, float b, float a, Entity entity) {
        return create3(animId, x, y, followBone, autoUpdate, rotation, scale, looping, r, g, b, a, null, entity, true, false);
    }

    /**
     * The type argument is used as the animation id.
     */
    public static VFXTrail createAtPoint(int type, Point p, boolean followBone, int autoupdate, float rotation, float scale, Entity e) {
        return createAt(type, p.x, p.y, followBone, autoupdate, rotation, scale, false, 1, 1, 1, 1, e);
    }

    public static VFXTrail spawn(int animId, float x, float y, int autoUpdate, Entity entity) {
        return createAt(animId, x, y, false, autoUpdate, 0, 1, false, 1, 1, 1, 1, entity);
    }


    /**
     * Deallocates every pooled instance, empties each per-class list and the pool itself, then
     * sets pool to null so initVFXPool must run again before create3.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] pools = pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList objs = (ArrayList) pools[i];
                for (int j = 0; j < objs.size(); j++) {
                    if (objs.get(j) != null) {
                        ((VFXTrail) objs.get(j))._deallocateClass();
                    }
                }
                objs.clear();
            }

            pool.clear();

        }
        pool = null;
    }

    public static void deallocateVFXPool() {
        Bullet.deallocatePool(pool, VFXTrail.class);
        pool = null;
    }

    public static void initVFXPool() {
        initVFXPool(100);
    }

    public static void initVFXPool(int capacity) {
        try {
            pool = new ObjectPool();
            pool.createPool(VFXTrail.class, capacity);
        } catch (Exception e) {
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    private void removeVFX() {
        setRemove(true);
    }
    //endregion

    protected VFXTrail() {
        super(0);
    }

    //region Overrides
    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    /**
     * Trails always update, always count as inside a cell and are never placed into map cells, so
     * camera and cell bounds do not filter them.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        return true;
    }

    /**
     * The deallocating flag stops re-entry while this call runs, for example if the source
     * entity's teardown reaches back to this trail; it is cleared at the end so a pooled instance
     * can be torn down again. The trail deallocates its source entity too, not just the reference.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (sourceEntity != null) sourceEntity._deallocateClass();
        sourceEntity = null;

        bone = null;
        if (trailAnimation != null) trailAnimation.deallocate();
        trailAnimation = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cellBounds) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect cameraBounds) {
        // Only the sound check uses real containment: the trail's position must lie in the camera
        // bounds.
        return cameraBounds.contains(position);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void setDrawOrderAccToBottom() {
        // While the meta loop view exists, draw order is not recomputed, keeping what initialize
        // set from the source entity.
        if (ViewMetaLoop.getInstance() != null) {
            return;
        }
        super.setDrawOrderAccToBottom();
    }

    /**
     * Only drops the source reference; full teardown goes through _deallocateClass.
     */
    @Override
    public void deallocate() {
        sourceEntity = null;
    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    /**
     * Requires a non-null entity and a trailAnimation already attached to this instance, since
     * both are dereferenced. With a bone, the bone's world position overrides x and y.
     */
    public final void initialize(int animId, float x, float y, boolean followBone, int autoUpdate, float rotation, float scale, boolean looping, float r, float g, float b, float a, Bone bone, Entity entity, boolean isParent, boolean argIsParent) {

        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0, 0);
        this.followBone = followBone;
        this.bone = bone;
        type = animId;
        this.setScale(scale);
        this.rotation = rotation;
        this.looping = looping;

        sourceEntity = entity;
        // Both draw orders sit one above the source entity's, e.g. a source at 10 gives the trail
        // 11.
        baseDrawOrder = entity.baseDrawOrder + 1f;
        drawOrder = entity.drawOrder + 1f;

        animation = trailAnimation;

        // Resetting to the setup pose keeps a reused pooled instance from starting in the pose of
        // its previous use.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(animId, true, autoUpdate);
        tintColor.set(r, g, b, a);
        animation.spineSkeleton.skeleton.setColor(tintColor);

        updateObjectBounds();
        setVolume();
        animation.update();
        animation.update();
        setRemove(false);
        // The trail counts as a GUI entity in every view except ids 500 and 524.
        if (GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524) {
            isGUIEntity = true;
        } else {
            isGUIEntity = false;
        }

        // Only a source whose ID is 377 makes this a GUI effect, which changes how paint handles
        // it.
        if (entity.ID == 377) {
            isGUIEffect = true;
        } else {
            isGUIEffect = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPos) {
        if (hide) return;

        // A GUI effect alternates per call: one paint queues it as a pending entity on the polygon
        // map without drawing and sets the flag, the next paint renders it and clears the flag,
        // and so on.
        if (isGUIEffect && !ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addPendingEntity(this);
            ignoreGUIListFlagAfterAdding = true;

        } else {
            ignoreGUIListFlagAfterAdding = false;
            SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraDrawPos);
        }
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public void update() {
        // Following needs a non-null bone; its world position replaces the trail's position before
        // velocity and scroll are applied.
        if (followBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Only x integrates velocity; velocity.y is not applied here.
        position.x += velocity.x * deltaTime;
        // The looping flag mirrors the skeleton horizontally with scaleX -1.
        animation.spineSkeleton.skeleton.setScaleX((looping) ? -1 : 1);

        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        // The scroll velocity is subtracted from position, e.g. a scroll of 100 per second over
        // 0.5 seconds moves the trail 50 units the other way.
        if (SimpleObject.getInstance() != null) {
            position.x -= (SimpleObject.getInstance().scrollVelocity.x * deltaTime);
            position.y -= (SimpleObject.getInstance().scrollVelocity.y * deltaTime);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 20 by 20 box centred on position, regardless of scale.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Any completed animation state marks the trail for removal through removeVFX.
     */
    @Override
    public void animationStateComplete(int index) {
        removeVFX();
    }

    @Override
    public void animationEvent(int animationIndex, float frame, String keyName) {
    }
    //endregion
}
