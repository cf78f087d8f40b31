/*
 * Holds an animation's shared state: its entity, its Spine skeleton or sprite frame grid, and its
 * current animation, frame and loop count. Most base methods do nothing or return 0.
 * update(frames), updatePosition(flag) and updatePositionAtFrame all lead to updatePosition, so
 * overriding updatePosition reaches every one of these paths.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Base of an entity's animation (Spine skeleton, sprite frames or particle timeline). Ids are
 * PlatformService.hashString of the animation name; loopCount -1 loops for ever.
 */
public abstract class Animation {
    public Entity entity;
    public SpineSkeleton spineSkeleton;
    public SpriteFrame[][] spriteFrames;
    /**
     * -1 means no animation has been set yet.
     */
    public int currentAnimation = -1;
    public int currentFrame;
    public int loopCount = -1;
    public int nameHash;
    public Rect boundingRect;

    public abstract void setAnimation(int animationId, boolean reset, int loopCount);

    /**
     * One frame: moves the animation to its entity and advances it.
     */
    public void update() {
        updatePosition();
    }

    /**
     * Runs one update per frame. For example, 3 gives three calls, and 0 or a negative count does
     * nothing.
     */
    public void update(int frames) {
        for (int i = 0; i < frames; i++) {
            update();
        }
    }

    public void setFrame(int frame) {
        currentFrame = frame;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Falls back to the bounding size, which stays 0 unless a subclass overrides it.
     */
    public int getWidth() {
        return getBoundingWidth();
    }

    public int getHeight() {
        return getBoundingHeight();
    }

    public int getBoundingWidth() {
        return 0;
    }

    public int getBoundingHeight() {
        return 0;
    }

    public int getFrameWidth() {
        return 0;
    }

    public int getFrameHeight() {
        return 0;
    }

    public void addSpriteFrames(SpriteFrame[] frames, int duration) {}

    public void updateWithValue(int value) {}

    public void updateWithFlag(boolean flag) {}

    public void updatePosition() {}

    /**
     * The base class ignores the argument.
     */
    public void updatePosition(boolean playNextFrame) {
        updatePosition();
    }

    public void updatePositionAtFrame(int frame) {
        updatePosition();
    }

    public void updateCollisionRect(float x, float y) {}

    /**
     * Only rewinds to frame 0. The current animation and loop count are kept.
     */
    public void reset() {
        currentFrame = 0;
    }

    public void release() {}

    public void dispose() {}

    public void deallocate() {}
}
