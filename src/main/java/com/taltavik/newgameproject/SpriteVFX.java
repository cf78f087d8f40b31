/*
 * Manages pooled sprite-sheet visual effects. Static tables keyed by hashed, normalized sprite
 * paths hold the loaded frames, per-type animation durations, start offsets, fixed-rotation
 * markers and scale multipliers. initVFXPool must run before any createVFX call, because createVFX
 * and the private initialize read pool, regularRotation, scaleTable and spriteFramesLoaded without
 * null checks; loadSpriteFrame fills the frame cache. createVFX takes an instance from the pool,
 * sets it up and hands it to whichever gameplay view exists. Each update follows the bone, applies
 * velocity, advances the animation and cancels world scroll; when the animation completes the
 * caller is told, the object is marked for removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class SpriteVFX extends GameObject {
    /**
     * The value for a type is the duration passed to FrameAnimation.addSpriteFrames; types with no
     * entry fall back to 600 in getAnimationTime.
     */
    public static DictionaryKeyValue<Integer, Integer> animTime;  //this contains animation time for some specific animations (not all)
    /**
     * Holds 100 SpriteVFX instances once initVFXPool has run; null before that and after either
     * deallocation method.
     */
    public static ObjectPool pool;
    /**
     * Only whether a key exists is checked in initialize; the stored 0 or 1 values are never read
     * here.
     */
    public static DictionaryKeyValue<Integer, Integer> regularRotation;  //this is an static DictionaryKeyValue which contains the types of regularly rotated VFXs
    /**
     * Filled by loadSpriteFrame; a type with no entry gets no animation in initialize.
     */
    public static DictionaryKeyValue<Integer, SpriteFrame[]> spriteFramesLoaded;
    /**
     * Multiplies the requested scale; every entry set here is 1f, so these types currently draw at
     * exactly the requested scale.
     */
    public static DictionaryKeyValue<Integer, Float> scaleTable;  //this is a static DictionaryKeyValue which contains the regular scale of particular type of vfx
    /**
     * Unlike the other tables this is created eagerly and is not cleared by _deallocateStatic, so
     * its entries outlive a pool teardown.
     */
    private static DictionaryKeyValue<Integer, Integer> offsetArrY = new DictionaryKeyValue<>();  //this is an static DictionaryKeyValue which contains the type and offset y value for some specific animations (these animation are offset with some amount)
    /**
     * Same lifetime as offsetArrY; the one entry set here is 0, so it does not move anything.
     */
    private static DictionaryKeyValue<Integer, Integer> offsetArrX = new DictionaryKeyValue<>();  //this is an static DictionaryKeyValue which contains the type and offset x value for some specific animations (these animation are offset with some amount)

    public boolean isImpVFX = false;
    /**
     * Copy of the loop count handed to FrameAnimation.setAnimation during setup.
     */
    public int loopCount;
    /**
     * Set for the duration of _deallocateClass so a re-entrant call, for example one made through
     * the caller, returns at once instead of recursing.
     */
    boolean blockDeallocation = false;
    /**
     * When true, update snaps the position to the bone every frame, so a bone must also be given.
     */
    private boolean moveWithBone;
    private Bone bone;
    private float offsetX;
    private float offsetY;
    private float offset;
    private boolean flipX;
    /**
     * Receives onSpriteVFXComplete when the animation ends, and whether it is an InvalidEntity
     * decides which view list createVFX uses.
     */
    private Entity caller;
    /**
     * Reset to false on every setup; when true, paint defers drawing to PolygonMap's pending list.
     */
    private boolean shouldAddToAboveGUIDrawList = false;

    /**
     * 433 is passed to GameObject as this object's id; the pool builds instances through this
     * constructor, and real setup happens later in the private initialize.
     */
    public SpriteVFX() {
        super(433);
        initialize();
    }

    /**
     * Deallocates every non-null instance in every list of the pool, clears those lists and the
     * pool, then drops the frame cache. After this, initVFXPool rebuilds everything, because pool
     * is null again.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            // The values array is walked with the same index bound as pools.size(), so the two are
            // assumed to match.
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList objectList = (ArrayList) objects[i];
                for (int j = 0; j < objectList.size(); j++) {
                    if (objectList.get(j) != null) {
                        SpriteVFX object = (SpriteVFX) objectList.get(j);
                        object._deallocateClass();
                    }
                }
                objectList.clear();
            }
            pool.clear();
        }

        if (spriteFramesLoaded != null) {
            spriteFramesLoaded.clear();
            spriteFramesLoaded = null;
        }
        pool = null;
    }

    /**
     * Draw order is taken from the caller, or 0 when there is none. Returns null when the pool has
     * nothing left, so callers must check the result.
     */
    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flip, float r, float g, float b, float a, Bone bone, Entity caller, int vfxAnimationTime) {
        SpriteVFX sVFX = (SpriteVFX) pool.getObject(SpriteVFX.class);
        if (sVFX == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }

        sVFX.initialize(type, x, y, moveWithBone, loopCount, rotation, scale, flip, r, g, b, a, bone, caller, vfxAnimationTime, caller != null ? caller.drawOrder : 0f);
        sVFX.gameObject = null;
        // The Ludo view takes precedence over Snakes and Ladders. An InvalidEntity caller goes to
        // the overlay or late list; any other caller, including null (null instanceof is false),
        // goes to the effects or entities list. If neither view exists, the effect is set up but
        // added nowhere.
        if (LudoGamePlayView.instance != null) {
            if (caller instanceof InvalidEntity) {
                LudoGamePlayView.instance.addOverlayObject(sVFX);
            } else {
                LudoGamePlayView.instance.addEffect(sVFX);
            }
        } else if (SnakesAndLaddersGamePlayView.instance != null) {
            if (caller instanceof InvalidEntity) {
                SnakesAndLaddersGamePlayView.instance.addLateObject(sVFX);
            } else {
                SnakesAndLaddersGamePlayView.instance.addEntity(sVFX);
            }
        }
        return sVFX;
    }

    /**
     * Hands teardown to Bullet.deallocatePool; unlike _deallocateStatic, it leaves the frame cache
     * and lookup tables in place.
     */
    public static void deallocateVFXPool() {
        Bullet.deallocatePool(pool, SpriteVFX.class);
        pool = null;
    }

    /**
     * An explicit vfxAnimationTime other than -1, including 0, is used as given. With -1 the type
     * is looked up directly, then again after rebuilding its path with an "Images/Sprites/"
     * prefix, so a type hashed from a path without that prefix can still match a table entry; if
     * neither lookup matches, the result is 600.
     */
    private int getAnimationTime(int type, int vfxAnimationTime) {
        if (vfxAnimationTime == -1) {
            if (animTime.get(type) != null) {
                return animTime.get(type);
            } else if (animTime.get(PlatformService.hashString("Images/Sprites/" + PlatformService.getStringByHash(type))) != null) {
                return animTime.get(PlatformService.hashString("Images/Sprites/" + PlatformService.getStringByHash(type)));
            } else {
                return 600;
            }
        } else {
            return vfxAnimationTime;
        }
    }

    /**
     * Returns 0 for types with no entry, so most effects start exactly at the given point.
     */
    private float getOffsetX(int type) {
        if (offsetArrX != null && offsetArrX.get(type) != null) {
            return offsetArrX.get(type);
        }
        return 0;
    }

    private float getOffsetY(int type) {
        if (offsetArrY != null && offsetArrY.get(type) != null) {
            return offsetArrY.get(type);
        }
        return 0;
    }

    /**
     * Does nothing once pool exists. Table keys are hashes of normalized paths, so the types
     * callers pass must be hashed from the same normalized paths to match, just as loadSpriteFrame
     * does.
     */
    public static void initVFXPool() {
        try {
            if (pool == null) {
                pool = new ObjectPool();
                pool.createPool(SpriteVFX.class, 100);
                spriteFramesLoaded = new DictionaryKeyValue<>();
                animTime = new DictionaryKeyValue<>();
                regularRotation = new DictionaryKeyValue<>();
                scaleTable = new DictionaryKeyValue<>();

                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium1")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium2")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium3")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/big/big1")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 700);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 700);

                //offset
                offsetArrX.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 0);
                // Starts fire_smoke 55 units lower in y than requested; with x = 100 and y = 300,
                // initialize places it at (100, 245).
                offsetArrY.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), -55);

                //default Rot
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1);
                // An entry here keeps a requested rotation of 0 instead of a random angle in
                // initialize.
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1);
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1);
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/burstConfetti/1")), 0);
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/burstConfetti/2")), 0);
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/burstConfetti/3")), 0);

                //default Scale
                scaleTable.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1f);
                // Multipliers of 1f leave the requested scale unchanged; they only mark these
                // types as scaled the regular way.
                scaleTable.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium1")), 1f);
                scaleTable.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium2")), 1f);
                scaleTable.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium3")), 1f);
                scaleTable.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/big/big1")), 1f);
                scaleTable.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1f);
                scaleTable.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1f);

                //smoke VFX related Entries
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smokeSlow1/smokeSlow1")), 600);
                // The smoke variants share a duration of 600, the same as the default, so listing
                // them changes no timing.
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smokeSlow2/smokeSlow2")), 600);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smokeSlow3/smokeSlow3")), 600);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smokeSlow4/smokeSlow4")), 600);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smokeSlow5/smokeSlow5")), 600);

                //rotation
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/confetti/2")), 0);
                // These confetti types also get regular rotation, so they stay unrotated unless a
                // rotation is requested.
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 0);
                regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 0);

                //animTimes for confetti related animations
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/confetti/2")), 600);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 600);
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 600);
                // The shortest duration in the table; blast plays much faster than the 600
                // default.
                animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/blast/blast")), 100);
            }
        } catch (Exception e) {
            // If setup fails partway, pool is already non-null, so later calls skip setup and the
            // tables stay partly filled.
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }
    /**
     * Uses the same normalize-then-hash key as the lookup tables and loads each path once. It does
     * nothing while the cache is null, that is before initVFXPool or after _deallocateStatic. A
     * failed load is only printed and leaves no entry, so a later createVFX for that type logs
     * SPRITE NOT LOADED.
     */
    public static void loadSpriteFrame(String path) {
        path = Utility.normalizePath(path);
        int hash = PlatformService.hashString(path);
        if (spriteFramesLoaded != null) {
            if (spriteFramesLoaded.get(hash) == null) {
                try {
                    spriteFramesLoaded.put(hash, SpriteFrame.loadFrames(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called only from the constructor and left empty; per-use state is set by the private
     * overload each time an instance leaves the pool.
     */
    public void initialize() {

    }

    private void removeVFX() {
        setRemove(true);
    }

    /**
     * The guard is set before the caller is deallocated, so a chain that leads back here stops.
     * The caller's own cleanup runs as part of this one. The flag is cleared at the end so a
     * reused instance can be torn down again.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        this.bone = null;

        if (this.animation != null) {
            this.animation.deallocate();
        }
        this.animation = null;
        this.animation = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * The caller is notified before the removal flag is set, so it still sees a live effect in its
     * callback.
     */
    public void animationStateComplete(int state) {
        if (caller != null) {
            caller.onSpriteVFXComplete(this, state);
        }
        removeVFX();
    }

    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    public void delayedUpdate() {

    }

    /**
     * Clears only the caller link; the animation and bone are released in _deallocateClass.
     */
    public void deallocate() {
        this.caller = null;
    }

    /**
     * Hands the instance back for reuse, which requires pool to still exist.
     */
    public void onDestroy() {
        pool.returnObject(this);
    }

    /**
     * With the GUI flag set, the first call only queues this object in PolygonMap and sets the
     * ignore flag; the next call draws and clears it. So a deferred effect draws on every other
     * call, the one after it was queued.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        if (shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addPendingEntity(this);
            ignoreGUIListFlagAfterAdding = true;
        } else {
            ignoreGUIListFlagAfterAdding = false;
            if (animation != null) {
                // The frame comes from the animation's current clip and frame indexes, which
                // FrameAnimation advances in update.
                SpriteFrame frame = (SpriteFrame) animation.spriteFrames[animation.currentAnimation][animation.currentFrame];
                // Half the frame size is subtracted so the sprite is centered on position, and the
                // camera point is subtracted to reach screen space. For example, width 100,
                // position.x 300 and point.x 50 give x = 200. The center origin makes scale and
                // the negated rotation pivot there, and tint channels become 0 to 255 integers.
                Bitmap.drawFrame(polygonSpriteBatch, frame, this.position.x - (this.animation.getWidth() / 2) - point.x, this.position.y - (this.animation.getHeight() / 2) - point.y, this.animation.getWidth() / 2, this.animation.getHeight() / 2, getScaleX(), getScaleY(),
                        -this.rotation, (int) (this.tintColor.r * 255), (int) (this.tintColor.g * 255), (int) (this.tintColor.b * 255), (int) (this.tintColor.a * 255));
            }
        }
    }

    /**
     * Effects never react to collisions.
     */
    public boolean onCollision(GameObject other) {
        return false;
    }

    /**
     * Only velocity is cleared; position and animation are replaced on the next setup.
     */
    public void resetGameObject() {
        this.velocity.set(0, 0);
    }

    public void setVelocity(float x, float y) {
        this.velocity.x = x;
        this.velocity.y = y;
    }

    /**
     * Effects stay out of the collision grid.
     */
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    public boolean shouldUpdateGridCell() {
        return true;
    }

    /**
     * Updated every frame even when off camera, so animations finish and the completion callback
     * fires.
     */
    public boolean shouldUpdateObject(Rect cameraBoundingRect) {
        return true;
    }

    /**
     * Snapping to the bone first overwrites the position, so while following a bone the velocity
     * and scroll terms move it by only one frame's worth and never build up. The type offset from
     * setup is also lost after the first frame.
     */
    public void update() {
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        this.position.x += velocity.x * deltaTime;
        this.position.y += velocity.y * deltaTime;

        if (this.animation != null) {
            this.animation.update();
        }
        // Scroll velocity is subtracted so the effect keeps its place in the world while the view
        // scrolls; with scroll x 100 and deltaTime 0.016 it moves 1.6 left.
        if (SimpleObject.getInstance() != null) {
            this.position.x -= SimpleObject.getInstance().scrollVelocity.x * deltaTime;
            this.position.y -= SimpleObject.getInstance().scrollVelocity.y * deltaTime;
        }
    }

    /**
     * A fixed 20 by 20 box around the position, whatever the sprite size.
     */
    public void updateObjectBounds() {
        left = this.position.x - 10;
        right = this.position.x + 10;
        top = this.position.y - 10;
        bottom = this.position.y + 10;
    }

    /**
     * A bone, when given, overrides x and y, and the per-type offset is added either way.
     */
    private void initialize(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flip, float r, float g, float b, float a, Bone bone, Entity caller, int vfxAnimationTime, float drawOrder) {
        if (bone != null) {
            this.position.x = bone.getWorldX() + getOffsetX(type);
            this.position.y = bone.getWorldY() + getOffsetY(type);
        } else {
            this.position.x = x + getOffsetX(type);
            this.position.y = y + getOffsetY(type);
        }
        this.velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = type;

        // A nonzero rotation is used as given. A zero rotation stays 0 only for types in
        // regularRotation; any other type gets a random angle from randomIntBelow(360), so a plain
        // zero cannot be requested for those types.
        Integer temp = regularRotation.get(type);
        if (rotation != 0) {
            this.rotation = rotation;
        } else if (temp != null) {    // it corresponds to regularly rotated vfx
            this.rotation = rotation;
        } else {
            this.rotation = PlatformService.randomIntBelow(360);  //this sets a random rotation from 0 to 360 degrees
        }

        // Requested scale times the table multiplier; scale 2 with an entry of 1f gives 2.
        Float scaleTemp = scaleTable.get(type);
        if (scaleTemp != null) {
            setScale(scale * scaleTemp);    // it corresponds to regularly scaled vfx
        } else {
            setScale(scale);
        }
        this.flipX = flip;
        this.caller = caller;

        this.drawOrder = drawOrder;
        // The flip negates x scale after setScale, which would otherwise overwrite it; scale 2
        // flipped becomes (-2, 2).
        if (flipX) {
            setScale(getScaleX() * -1, getScaleY());
        }
        // A missing frame set only logs a message, and no new animation is built for this use.
        SpriteFrame[] frames = spriteFramesLoaded.get(type);
        if (frames == null) {
            Debug.print("SPRITE NOT LOADED: " + PlatformService.getStringByHash(type));
        } else {
            // A new FrameAnimation is built for every use; the one from an earlier use is released
            // in _deallocateClass.
            animation = new FrameAnimation(this);

            animation.addSpriteFrames(frames, getAnimationTime(type, vfxAnimationTime));
            // Plays clip 0 with looping enabled and the requested loop count.
            animation.setAnimation(0, true, loopCount);
        }

        this.tintColor.set(r, g, b, a);
        updateObjectBounds();
        setVolume();
        // Clears the remove flag left over from the previous time this pooled instance was used.
        setRemove(false);
        // Marked as a GUI entity in every view except ids 500 and 524; GameManager.currentView
        // must be set before any effect is created.
        isGUIEntity = GameManager.currentView.viewId == 500 || GameManager.currentView.viewId == 524 ? false : true;

        this.loopCount = loopCount;
        shouldAddToAboveGUIDrawList = false;
    }

    /**
     * Same flow as the overload above, but takes the draw order directly instead of reading it
     * from the caller.
     */
    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flip, float r, float g, float b, float a, Bone bone, Entity caller, int vfxAnimationTime, float drawOrder) {

        SpriteVFX sVFX = (SpriteVFX) pool.getObject(SpriteVFX.class);
        if (sVFX == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }

        sVFX.initialize(type, x, y, moveWithBone, loopCount, rotation, scale, flip, r, g, b, a, bone, caller, vfxAnimationTime, drawOrder);
        sVFX.gameObject = null;
        if (LudoGamePlayView.instance != null) {
            if (caller instanceof InvalidEntity) {
                LudoGamePlayView.instance.addOverlayObject(sVFX);
            } else {
                LudoGamePlayView.instance.addEffect(sVFX);
            }
        } else if (SnakesAndLaddersGamePlayView.instance != null) {
            if (caller instanceof InvalidEntity) {
                SnakesAndLaddersGamePlayView.instance.addLateObject(sVFX);
            } else {
                SnakesAndLaddersGamePlayView.instance.addEntity(sVFX);
            }
        }
        return sVFX;
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flip, float r, float g, float b, float a, Entity caller) {
        // Without a bone, x and y decide the position, and -1 asks getAnimationTime to look up the
        // duration.
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, flip, r, g, b, a, null, caller, -1);
    }

    public static SpriteVFX createVFX(int type, float x, float y, int loopCount, Entity caller) {
        // White, fully opaque tint, unit scale and no flip; rotation 0 means random unless the
        // type is listed in regularRotation.
        return createVFX(type, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, int loopCount, float scale, Entity caller) {
        return createVFX(type, x, y, false, loopCount, 0, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, Point pos, boolean moveWithBone, int loopCount, Entity caller) {
        return createVFX(type, pos.x, pos.y, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, Point pos, boolean moveWithBone, int loopCount, float rotation, float scale, Entity caller) {
        return createVFX(type, pos.x, pos.y, moveWithBone, loopCount, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, Point pos, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flip, Entity caller) {
        return createVFX(type, pos.x, pos.y, moveWithBone, loopCount, rotation, scale, flip, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flip, Entity caller) {
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, flip, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, Entity caller) {
        return createVFX(type, x, y, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Entity caller) {
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, int r, int g, int b, int a, Entity caller) {
        // Integer channels become 0 to 1 floats; for example 128 becomes about 0.502.
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, false, r / 255f, g / 255f, b / 255f, a / 255f, caller);
    }

    public static SpriteVFX createVFX(int type, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Color tint, Entity caller) {
        // Copies the Color channels, so later changes to tint do not affect the effect.
        return createVFX(type, x, y, moveWithBone, loopCount, rotation, scale, false, tint.r, tint.g, tint.b, tint.a, caller);
    }

    public static SpriteVFX createVFX(int type, Bone b, boolean moveWithBone, int loopCount, Entity caller) {
        // The 0, 0 coordinates are ignored because the bone position is used whenever a bone is
        // given.
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, b, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone b, boolean moveWithBone, int loopCount, boolean flipX, Entity caller) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1, flipX, 1, 1, 1, 1, b, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone b, boolean moveWithBone, int loopCount, float scale, Entity caller) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, scale, false, 1, 1, 1, 1, b, caller, -1);
    }

    public static SpriteVFX createVFX(int type, Bone b, boolean moveWithBone, int loopCount, Entity caller, int vfxAnimationTime) {
        return createVFX(type, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, b, caller, vfxAnimationTime);
    }

    public static SpriteVFX createVFX(int type, float x, float y, int loopCount, float scale, int vfxAnimationTime) {
        // With no caller, no completion callback is made, and the effect goes to the effects or
        // entities list rather than the overlay list.
        return createVFX(type, x, y, false, loopCount, 0, scale, false, 1, 1, 1, 1, null, null, vfxAnimationTime);
    }

    public boolean areObjectBoundsInsideRect(Rect cameraBoundingRect) {
        // Always counted as inside the camera rect for visibility, unlike the sound check below.
        return true;
    }

    public boolean areObjectBoundsInsideRect_forSound(Rect cameraBoundingRect) {
        // For sound, only the position point is tested, not the 20 by 20 bounds.
        return cameraBoundingRect.contains(this.position);
    }

}
