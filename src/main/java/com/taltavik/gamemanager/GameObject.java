/*
 * Base for entities that carry an animation and a collision shape. It derives the entity's bounds
 * from those two, decides each frame whether the object should update, and turns external event 10
 * into a takeDamage call. Built from map info, the object takes its facing direction from the sign
 * of the map's x scale and keeps only the absolute scale. Teardown releases the animation, the
 * additive animation and the collision before handing off to Entity, with a flag that stops
 * re-entry. Debris needs generateDebris to run on a loaded skeleton first, because spawnDebris
 * does nothing until a manager exists.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.debrisEngine.DebrisManager;
import com.taltavik.platform.Bitmap;

/**
 * This is the base class for all the GameObjects objects in the game which we want to update or make them alive.
  */
public abstract class GameObject extends Entity {

    public boolean isSolidBody;
    public float gravity;

    public float maxVelocityY;
    public Animation additiveAnimation;

    /**
     * Defaults to 1; the map-based constructor replaces it with the sign of the map's x scale.
     */
    public int facingDirection = 1;
    public int movingDirection = 1;

    public float movementAngle;

    public int standloop;
    public int attackloop;


    public boolean collidedWithAirstrike;

    public Collision collision;
    public float jumpSpeedX;

    public float jumpSpeedY;

    public float range;
    public float rangeY;

    public boolean isImmune;
    public boolean canPlayerIgnore;
    public boolean platform_canBeSkipped;
    public boolean platform_ignorePlayer;

    protected boolean canPlayerRide;

    public boolean canMoveForward;

    public GameObject(int objectID) {
        gameObject = this;
        facingDirection = 1;
        this.ID = objectID;
    }

    public GameObject(int objectID, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        // A negative map scale means the object is flipped, e.g. scale[0] = -2 gives facing -1,
        // and the next line stores scale 2.
        facingDirection = Utility.signWithZero(entityMapInfo.scale[0]); //get if object is flipped as per polymap
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1])); //set scale to positive in terms of map

        gameObject = this;
        this.ID = objectID;
    }

    /**
     * Returns null instead of throwing when the animation or its skeleton is missing, so callers
     * such as getBoneForBubbles must check the result.
     */
    public final Bone findBone(String name) {
        if (this.animation == null) return null;
        if (this.animation.spineSkeleton == null) return null;

        return this.animation.spineSkeleton.skeleton.findBone(name);
    }

    /**
     * Set while _deallocateClass runs, so a nested call made during teardown returns at once; it
     * is cleared afterwards so the object can be torn down again later.
     */
    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        if (this.blockDeallocation) return;
        this.blockDeallocation = true;

        if (this.animation != null) this.animation.deallocate();
        this.animation = null;

        if (this.additiveAnimation != null) this.additiveAnimation.deallocate();
        this.additiveAnimation = null;

        if (this.collision != null) this.collision.deallocate();
        this.collision = null;
        super._deallocateClass();

        this.blockDeallocation = false;
    }

    /**
     * Releases the same three members as _deallocateClass but has no re-entry guard and does not
     * call up to Entity.
     */
    @Override
    public void deallocateGameObject() {
        if (animation != null) animation.deallocate();
        animation = null;
        if (collision != null) collision.deallocate();
        collision = null;
        if (additiveAnimation != null) additiveAnimation.deallocate();
        additiveAnimation = null;
    }

    @Override
    public void clearCollisions() {
        if (collision != null && collision.spineAABB != null)
            collision.spineAABB.collidedObjects.clear();
    }

    /**
     * Assumes both animation and collision are non-null, since neither is checked here.
     */
    public void updateAnimAndCollOnReset() {
        this.animation.reset();
        this.collision.refresh();
    }

    /**
     * Bounds are centred on position and scaled, e.g. animation width 100 at scale 2 puts left and
     * right at position.x - 100 and + 100. Animation size wins over collision size; with neither
     * present, the previous bounds stay as they were.
     */
    @Override
    public void updateObjectBounds() {

        if (animation != null) {
            left = position.x - animation.getWidth() * getScaleX() / 2;
            right = position.x + animation.getWidth() * getScaleX() / 2;
            top = position.y - animation.getHeight() * getScaleY() / 2;
            bottom = position.y + animation.getHeight() * getScaleY() / 2;
        } else if (collision != null) {
            left = position.x - collision.getWidth() * getScaleX() / 2;
            right = position.x + collision.getWidth() * getScaleX() / 2;
            top = position.y - collision.getHeight() * getScaleY() / 2;
            bottom = position.y + collision.getHeight() * getScaleY() / 2;
        }
    }

    /**
     * Strict overlap of the path rectangle with the camera rectangle, so edges that only touch
     * don't count. pathWay is read without a null check, so callers test it first, as
     * shouldUpdateObject does.
     */
    public boolean isPathInMap(Rect cam) {
        PathWay path = pathWay;
        if ((path.left < cam.right && path.right > cam.left && path.top < cam.bottom && path.bottom > cam.top)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cam) {
        if ((left < cam.right && right > cam.left && top < cam.bottom && bottom > cam.top)) {
            return true;
        }
        return false;

    }

    /**
     * Called when the entity is reset.
     */
    abstract public void resetGameObject();

    public void clickGameObject(float touchX, float touchY) {
        onClick(touchX, touchY);
    }

    public void onClick(float touchX, float touchY) {

    }

    public void drawString(PolygonSpriteBatch spriteBatch, String txt, int space, Point point) {
        Bitmap.drawString(spriteBatch, txt, position.x, position.y + space, point);
    }

    public void takeDamage(Entity forceSource, float damage) {

    }

    public boolean allowTakeDamageFromKnife() {
        return true;
    }

    /**
     * Uses the damage value carried by the source entity itself, so event 10 in onExternalEvent
     * deals whatever damage the origin holds.
     */
    public final void takeDamage(Entity forceSource) {
        takeDamage(forceSource, forceSource.damage);
    }

    @Override
    public boolean isCollisionWith(Collision otherCollision) {
        return (collision != null && collision.overlaps(otherCollision));
    }

    public boolean isCollisionWithPoint(float x, float y) {
        return (collision == null ? false : collision.containsPoint(x, y));
    }

    /**
     * Only non-GUI objects, in the game state LevelInfo checks, that have a bubble bone get a
     * BubbleGenerator. The generator is added to the polygon map's entity list rather than kept
     * here.
     */
    @Override
    public void createBubblesObj() {
        if (isGUIEntity) return;
        if (!LevelInfo.isGameState11()) return;

        if (getBoneForBubbles() != null) {
            BubbleGenerator bubbleGenerator = new BubbleGenerator(this, getBoneForBubbles());
            PolygonMap.getInstance().entities.add(bubbleGenerator);
        }
    }

    //NOTE this can be overriden to give custom bone name on bubble generator
    public Bone getBoneForBubbles() {
        return findBone("bubbles");
    }

    @Override
    public void updateFromParent(float childOffX, float childOffY, float childOffZ, float childRot, float childScale) {
        // When all three offsets are zero, the whole parent update is skipped, including rotation
        // and scale. The collision is refreshed after a move so its shape follows the new
        // position.
        if (childOffX != 0 || childOffY != 0 || childOffZ != 0) {
            super.updateFromParent(childOffX, childOffY, childOffZ, childRot, childScale);
            if (collision != null)
                collision.refresh();
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect gameCam) {

        // Wave members always update. Otherwise the object updates if any of these holds: its
        // parent with an ID other than -1 updates, its path overlaps the camera, its timeline
        // entity updates, or its own bounds overlap the camera.
        if (parentWave != null) return true;        //for objects in wave

        boolean isWholeObjInCamera = false;
        //if parent is showing, object should also show
        boolean isParentInMap = ((parent.ID != -1) && parent.shouldUpdateObject(gameCam));

        //if path overlapping in map, show obj
        if (!isParentInMap && pathWay != null) {
            // The path test runs only when the parent did not already answer yes.
            isWholeObjInCamera = isPathInMap(gameCam);
        }

        boolean isTimelineEntityInMap = currentEntityTimeLineManager != null && currentEntityTimeLineManager.timelineEntity.shouldUpdateObject(gameCam);

        if (isParentInMap || isWholeObjInCamera || isTimelineEntityInMap || areObjectBoundsInsideRect(gameCam)) {
            return true;
        }
        return false;

    }

    @Override
    public void onExternalEvent(int eventType, Entity origin) {
        super.onExternalEvent(eventType, origin);
        // Only event type 10 adds behaviour here; every other type is handled by Entity alone.
        switch (eventType) {
            case 10:
                takeDamage(origin);
                break;
        }
    }


    /**
     * Does nothing until generateDebris has found at least one matching event.
     */
    public void spawnDebris(String message) {
        if (debrisManager != null)
            debrisManager.spawnDebris(message, animation);
    }

    private DebrisManager debrisManager;

    /**
     * Needs an animation with a spine skeleton. For each event whose name contains "debris",
     * registers its string with the manager, which is created only on the first match.
     */
    public void generateDebris() {
        //find bone name using event names
        for (EventData eventData : this.animation.spineSkeleton.skeleton.getData().getEvents()) {
            // This is a substring match, so any event name that contains the word counts, not only
            // an exact name.
            if (eventData.getName().contains("debris")) {
                String message = eventData.getString();
                if (debrisManager == null)
                    debrisManager = new DebrisManager();
                //find which bone debris needs to be generated
                debrisManager.registerBones(message, this.animation);
            }
        }
    }

    /**
     * Only the main animation's frame counter is rewound; the additive animation is left as it is.
     */
    @Override
    public void resetAnimations() {
        if (animation != null)
            animation.currentFrame = 0;
    }

    @Override
    public void printSkeletonSounds() {
        if(animation != null && animation.spineSkeleton != null){
            animation.spineSkeleton.printSounds();
        }
    }

    @Override
    public void resetEntity() {
        resetGameObject();

    }
}
