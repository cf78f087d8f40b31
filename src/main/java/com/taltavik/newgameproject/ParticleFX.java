/*
 * Wraps a TimelineFX particle effect as a map game object. configure places it at a bone's world
 * position or at given coordinates, loads and starts the effect from a folder named after the
 * effect, and attaches a CollisionAABB that the effect fills and updateObjectBounds reads. Each
 * update can track the bone, pushes the position into the effect and then shifts the object
 * against SimpleObject's scroll velocity. Completion is passed on to the owner's game object, and
 * onDestroy hands the instance back to the static pool.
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
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;

public class ParticleFX extends GameObject {
    public String effectName;

    public Bone bone;

    public boolean followBone;

    public Entity owner;

    /**
     * Shared pool that onDestroy returns instances to; it has to be assigned before any ParticleFX
     * is destroyed.
     */
    public static ObjectPool pool;

    /**
     * Multiplier on the 10-unit half-size of the fallback bounds used when the collision box is
     * missing or empty; 2.0 gives a 40 by 40 box around the position.
     */
    public float boundsScale = 1.0f;

    public boolean active = false;
    public boolean removeOnComplete;
    /**
     * Guards _deallocateClass against re-entry, since that method calls the owner's
     * _deallocateClass.
     */
    public boolean deallocating = false;

    public CollisionAABB collisionBox;

    public ParticleFX() {
        super(354);
        initialize();
    }

    public void initialize() {

    }

    public void play() {
        active = true;
    }

    /**
     * Always builds a new instance rather than taking one from the pool; volume comes from the
     * owner, or 1.0 without one, and addToMap registers the result with PolygonMap.
     */
    public static ParticleFX create2(String effectName2, float x, float y, boolean followBone2, int drawOrderOffset, float rotation2, float scale, boolean flipY, float r, float g, float b, float a, Bone bne, Entity owner2, boolean instantRemove, boolean updateCombatArea, boolean addToMap) {
        ParticleFX particle = new ParticleFX();
        particle.volume = owner2 == null ? 1.0f : owner2.volume;
        particle.configure(effectName2, x, y, followBone2, drawOrderOffset, rotation2, scale, flipY, r, g, b, a, bne, owner2, instantRemove, updateCombatArea);
        particle.gameObject = null;
        if (addToMap) {
            PolygonMap.getInstance().addEntity(particle);
        }
        return particle;
    }

    public final void configure(String effectName2, float x, float y, boolean followBone2, int drawOrderOffset, float rotation2, float scale, boolean flipY, float r, float g, float b, float a, Bone bne, Entity owner2, boolean instantRemove, boolean updateCombatArea) {
        // A given bone wins over x and y for the start position, whether or not followBone is set.
        if (bne != null) {
            this.position.x = bne.getWorldX();
            this.position.y = bne.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        velocity.set(0.0f, 0.0f);

        this.followBone = followBone2;
        this.bone = bne;

        setScale(scale);

        rotation = rotation2;

        this.owner = owner2;
        if (owner2 != null) {
            // Draws one step above the owner, so with an owner at draw order 5 the effect gets 6.
            this.drawOrder = owner2.drawOrder + 1.0f;
        }


        this.effectName = effectName2;

        // For an effect named "spark" this gives "Images/GameObjects/particleEffects/spark/".
        String folder = "Images/GameObjects/particleEffects/" + effectName2 + "/";
        try {
            animation = new TimelineFXAnimation(folder, effectName2, this);
            ((TimelineFXAnimation) animation).particleEffect.start();

            // The effect writes its extent into this box, and updateObjectBounds and paint read
            // it.
            collisionBox = new CollisionAABB(null);
            ((TimelineFXAnimation) animation).particleEffect.setCollision(collisionBox);
        } catch (RuntimeException e) {

            try {
                Debug.print("ParticleFX Effect Missing: " + effectName2 + " From  " + owner2, (short) 4);
            } catch (Exception e1) {
                e1.printStackTrace();
            }


        }
        // Tint and bounds are set whether or not loading succeeded; right after loading the box
        // may still be empty, which gives the 20 by 20 fallback bounds.
        tintColor.set(r, g, b, a);
        updateObjectBounds();

        setVolume();

        setRemove(false);
        // isGUIEntity is true unless the current view id is 500 or 524.
        isGUIEntity = GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524;
    }

    @Override
    public void update() {
        // With followBone set, bone must be non-null, as its world position replaces the position
        // every frame.
        if (followBone) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        }


        // Only the x component of velocity moves the object.
        this.position.x += velocity.x * deltaTime;


        if (animation != null) {
            ((TimelineFXAnimation) animation).particleEffect.setPosition(position.x, position.y);
            animation.update();
        } else {
            setRemove(true);
        }

        // Scroll compensation runs after the effect got its position, so the effect sees it next
        // frame; scroll x of 100 at deltaTime 0.016 moves x back by 1.6.
        if (SimpleObject.getInstance() != null) {
            this.position.x -= SimpleObject.getInstance().scrollVelocity.x * deltaTime;
            this.position.y -= SimpleObject.getInstance().scrollVelocity.y * deltaTime;
        }
    }

    /**
     * Advances just the particle effect, and does nothing when the animation or its effect is
     * null.
     */
    public void updateAnimation(float deltaTime) {
        if (animation != null && ((TimelineFXAnimation) animation).particleEffect != null) {
            ((TimelineFXAnimation) animation).particleEffect.update();
        }
    }

    @Override
    public void animationEvent(int index, float time, String eventName) {

    }

    public void markRemoveOnComplete() {
        this.removeOnComplete = true;
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // While the owner's showTimelineVFX is false, neither the effect nor the collision box is
        // drawn.
        if(owner != null)
        {
            if(!owner.showTimelineVFX){
                return;
            }
        }
        if (animation != null && ((TimelineFXAnimation) animation).particleEffect != null) {
            ((TimelineFXAnimation) animation).particleEffect.paint(polygonSpriteBatch, cameraPoint);
        }
        if (collisionBox != null) {
            collisionBox.paint(polygonSpriteBatch, cameraPoint);
        }
    }

    @Override
    public void updateObjectBounds() {
        if (collisionBox != null && !collisionBox.isEmpty()) {
            left = collisionBox.getLeft();
            right = collisionBox.getRight();
            top = collisionBox.getTop();
            bottom = collisionBox.getBottom();

            // If width or height exceeds 800, limit bounds to 400 around the position
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }

            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }

        } else {
            float buffer = 10;
            left = position.x - buffer * boundsScale;
            right = position.x + buffer * boundsScale;
            top = position.y - buffer * boundsScale;
            bottom = position.y + buffer * boundsScale;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Audibility is judged by the position point alone, not by the bounds.
        return rect.contains(this.position);
    }

    @Override
    public void resetGameObject() {
        this.velocity.set(0.0f, 0.0f);

    }


    public final void removeVFX() { setRemove(true); }

    @Override
    public void animationStateComplete(int index) {

    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        // Runs the base handling first, then removes itself if markRemoveOnComplete was called,
        // then forwards the event to the owner's game object.
        super.particleEffectComplete(particleEffect);
        if (removeOnComplete)
            removeVFX();
        if (owner != null && owner.gameObject != null) {
            owner.gameObject.particleEffectComplete(particleEffect);
        }
    }


    public void stopEmission() {
        if (animation != null && ((TimelineFXAnimation) animation).particleEffect != null) {
            ((TimelineFXAnimation) animation).particleEffect.stop();
        }
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + ": " + effectName + "]";
    }

    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        // Deallocation cascades to the owner before the references are dropped.
        if (owner != null) {
            owner._deallocateClass();
        }
        owner = null;
        bone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {
        // Unlike _deallocateClass, this only drops the owner reference and leaves the owner alive.
        owner = null;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void setRemove(boolean remove) {

        super.setRemove(remove);
    }
}
