/*
 * Drives a Spine skeleton on behalf of an entity. The constructors build or take a SpineSkeleton,
 * cache its root bone, attach the entity and read a box from the skeleton's "boundingbox"
 * attachment. Each position update copies the entity's x, y and rotation onto the skeleton and
 * root bone, then advances the skeleton by some frames. setAnimation and setFrame keep
 * currentAnimation and currentFrame in step with the skeleton. updateCollisionRect shifts the
 * cached box by a given offset.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SkeletonAnimation extends Animation {
    public Bone bone;
    /**
     * The bounding fields are filled by updateBoundingBox from the attachment vertices. They stay
     * 0 when the skeleton has no boundingbox attachment.
     */
    public int boundingHeight;
    public float boundingMaxX;
    public float boundingMaxY;
    public float boundingMinX;
    public float boundingMinY;
    public int boundingWidth;
    public boolean updating = false;

    public SkeletonAnimation(Entity parent, SkeletonResources skeletonResources, boolean premultipliedALpha) {
        this(parent, new SpineSkeleton(parent, skeletonResources, premultipliedALpha));
    }

    @Override
    public void release() {
        // The flag makes a nested release during super.release() return at once. bone is cleared
        // before the superclass runs.
        if (SkeletonAnimation.this.updating) {
            return;
        }
        SkeletonAnimation.this.updating = true;
        SkeletonAnimation.this.bone = null;
        super.release();
        updating = false;
    }

    @Override
    public int getBoundingHeight() {
        return boundingHeight;
    }

    @Override
    public int getBoundingWidth() {
        return boundingWidth;
    }

    @Override
    public void deallocate() {
        // The skeleton's input is disposed before the skeleton itself. Afterwards spineSkeleton
        // and entity are null, so no position or animation call may follow.
        if (SkeletonAnimation.this.spineSkeleton != null && SkeletonAnimation.this.spineSkeleton.input != null) {



            SkeletonAnimation.this.spineSkeleton.input.dispose();
        }
        if (SkeletonAnimation.this.spineSkeleton != null) {
            SkeletonAnimation.this.spineSkeleton.dispose();
        }
        SkeletonAnimation.this.spineSkeleton = null;
        SkeletonAnimation.this.entity = null;
    }

    @Override
    public void setAnimation(int newAnimState, boolean loop, int startFrame) {
        // The animation restarts when the state changes, or when the same state is requested with
        // loop. The same state without loop leaves the running animation and currentFrame
        // untouched and notifies no listener. currentAnimation is stored in every case.
        if (SkeletonAnimation.this.currentAnimation == newAnimState && loop || SkeletonAnimation.this.currentAnimation != newAnimState) {
            SkeletonAnimation.this.spineSkeleton.setAnimation(newAnimState, startFrame);
            // Listeners run after the skeleton has switched animation but before currentFrame is
            // set, so they still see the old frame. A null listener list is skipped.
            if (SkeletonAnimation.this.spineSkeleton.getStateListeners() != null) {
                Iterator setStateListeners = SkeletonAnimation.this.spineSkeleton.getStateListeners().iterator();
                while (setStateListeners.hasNext()) {
                    ((SetStateListener) setStateListeners.next()).onStateSet(newAnimState, loop, startFrame);
                }
            }
            SkeletonAnimation.this.currentFrame = startFrame;
        }
        SkeletonAnimation.this.currentAnimation = newAnimState;
    }

    @Override
    public void setFrame(int frame) {
        currentFrame = frame;
        spineSkeleton.currentFrame = frame;
    }

    @Override
    public void updatePosition() {
        applyPosition(this.entity.position.x, this.entity.position.y, this.entity.rotation);
    }

    @Override
    public void updatePositionAtFrame(int i2) {
        applyPositionWithFrames(this.entity.position.x, this.entity.position.y, this.entity.rotation, i2);
    }

    @Override
    public void updatePosition(boolean shouldPlayNextframe) {
        applyPosition(this.entity.position.x, this.entity.position.y, this.entity.rotation);
    }

    @Override
    public void updateCollisionRect(float x, float y) {
        if (SkeletonAnimation.this.boundingRect == null) {
            return;
        }
        // The box is rebuilt from the cached extremes on each call. With boundingMinX -5,
        // boundingMaxX 5 and x 100, the sides land at 95 and 105. The root bone's world scale
        // becomes the pivot before updateBounds.
        SkeletonAnimation.this.boundingRect.reset();
        SkeletonAnimation.this.boundingRect.setLeft(SkeletonAnimation.this.boundingMinX + x);
        SkeletonAnimation.this.boundingRect.setRight(SkeletonAnimation.this.boundingMaxX + x);
        SkeletonAnimation.this.boundingRect.setTop(SkeletonAnimation.this.boundingMinY + y);
        SkeletonAnimation.this.boundingRect.setBottom(SkeletonAnimation.this.boundingMaxY + y);
        SkeletonAnimation.this.boundingRect.setPivot(SkeletonAnimation.this.bone.getWorldScaleX(), SkeletonAnimation.this.bone.getWorldScaleY());
        SkeletonAnimation.this.boundingRect.updateBounds();
    }

    public final void updateBoundingBox() {
        // A fresh Rect replaces the old one even when there is no boundingbox attachment. In that
        // case nothing is set on it, and the bounding fields keep their values.
        boundingRect = new Rect();
        if (spineSkeleton.skeleton.findSlot("boundingbox") != null && spineSkeleton.skeleton.getAttachment("boundingbox", "boundingbox") != null) {
            float[] bounds = ((BoundingBoxAttachment) spineSkeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
            // Vertices come as x, y pairs, and maxX2 and maxY2 track the minimums. For vertices
            // 0,0 10,-5 4,20 the box runs from x 0 to 10 and y -5 to 20, giving width 10 and
            // height 25. The length - 1 bound skips a trailing unpaired value.
            float maxX = bounds[0];
            float maxY = bounds[1];
            float maxX2 = maxX;
            float maxY2 = maxY;
            for (int i2 = 2; i2 < bounds.length - 1; i2 += 2) {
                float f3 = bounds[i2];
                if (f3 > maxX) {
                    maxX = f3;
                }
                if (f3 < maxX2) {
                    maxX2 = f3;
                }
                float f4 = bounds[i2 + 1];
                if (f4 > maxY) {
                    maxY = f4;
                }
                if (f4 < maxY2) {
                    maxY2 = f4;
                }
            }
            // Width and height are truncated to int, while the float extremes keep fractions for
            // updateCollisionRect.
            boundingWidth = (int) (maxX - maxX2);
            boundingHeight = (int) (maxY - maxY2);
            boundingMinX = maxX2;
            boundingMaxX = maxX;
            boundingMinY = maxY2;
            boundingMaxY = maxY;
            boundingRect.set(maxX2, maxY2, maxX - maxX2, maxY - maxY2);
        }
    }

    public SkeletonAnimation(Entity parent, SkeletonResources skeletonResources){
        this(parent,new SpineSkeleton(parent, skeletonResources));
    }

    public void setEntity(Entity p) {
        entity = p;
        // A null entity is stored without touching the skeleton. Otherwise the skeleton is
        // reparented, and updatePosition advances it by 1 plus framesToSkip frames right away.
        if (p != null) {
            spineSkeleton.setParent(entity);
            updatePosition();
        }
    }

    public void applyPosition(float x, float y, float rotation) {
        spineSkeleton.skeleton.setX(x);
        spineSkeleton.skeleton.setY(y);
        bone.setRotation(rotation);

        // Advances one frame plus the parent's framesToSkip, whereas applyPositionWithFrames takes
        // the count explicitly.
        spineSkeleton.updateFrame(1 + entity.framesToSkip);
    }

    public void applyPositionWithFrames(float x, float y, float rotation, int framePlayed) {

        spineSkeleton.skeleton.setX(x);
        spineSkeleton.skeleton.setY(y);
        bone.setRotation(rotation);
        spineSkeleton.updateFrame(framePlayed);
    }

    public SkeletonAnimation(Entity parent, SpineSkeleton skeleton) {
        spineSkeleton = skeleton;

        // bone must be set before setEntity, because setEntity calls updatePosition, which rotates
        // it. updateBoundingBox runs last and needs only the skeleton.
        bone = spineSkeleton.skeleton.getRootBone();

        setEntity(parent);
        updateBoundingBox();
    }
}
