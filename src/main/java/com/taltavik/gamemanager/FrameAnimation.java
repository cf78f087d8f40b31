package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

/**
 * Plays rows of sprite frames, one row per animation, each frame shown for its own duration in
 * milliseconds.
 */
public class FrameAnimation extends Animation {
    public int[][] frameDurations; //	time in milliseconds for each frame
    public long frameStartTime; //	system clock in milliseconds at the time the current frame started

    //	State
    public AnimationEventListener eventListener;
    public boolean deallocating = false; //	stop recursive calls when deallocating

    public FrameAnimation(Entity anEntity) {
        spriteFrames = new SpriteFrame[1][];
        frameDurations = new int[1][];
        frameStartTime = System.currentTimeMillis();

        // -1 only moves further from 0 when decremented, so the animation repeats without
        // reporting completion.
        loopCount = -1;
        entity = anEntity;
    }

    @Override
    public void dispose() {
        // Guards against re-entry if super.dispose leads back here.
        if (deallocating) {
            return;
        }

        deallocating = true;
        //	clean up local references

        frameDurations = null;
        super.dispose();
        deallocating = false;
    }

    @Override
    public void addSpriteFrames(SpriteFrame[] someFrames, int aDuration) {
        //	split the aggregate duration evenly across the frames

        if (spriteFrames[spriteFrames.length - 1] != null) {
            // A row is added only when the last one is filled; the first call fills the row the
            // constructor made. Both matrices grow together so their indices stay paired.
            spriteFrames = Utility.expandFrameMatrix(spriteFrames, 1);
            frameDurations = Utility.expandIntMatrix(frameDurations, 1);
        }

        spriteFrames[spriteFrames.length - 1] = someFrames; //	attach the sprite frames

        int[] theDurations = new int[someFrames.length]; //	compute durations
        for (int i = 0; i < someFrames.length; i++) {
            // Integer division drops the remainder: 1000 ms over 3 frames gives 333 each. -1 over
            // several frames becomes 0, so the hold value survives only for a single frame.
            theDurations[i] = aDuration / someFrames.length;
        }

        //	attach the durations
        frameDurations[frameDurations.length - 1] = theDurations;
    }

    @Override
    public int getFrameHeight() {
        return ((SpriteFrame) spriteFrames[currentAnimation][currentFrame]).height;
    }

    @Override
    public int getFrameWidth() {
        return ((SpriteFrame) spriteFrames[currentAnimation][currentFrame]).width;
    }

    @Override
    public void deallocate() {
        spriteFrames = null;
        entity = null;
        frameDurations = null;
    }

    @Override
    public void setAnimation(int someAnimations, boolean shouldReset, int repeatCount) {

        // Restarts when switching to another animation, or when shouldReset is set for the same
        // one; otherwise the frame and loop count carry on.
        if (currentAnimation == someAnimations && shouldReset || currentAnimation != someAnimations) {
            currentFrame = 0;
            loopCount = repeatCount;
            frameStartTime = System.currentTimeMillis();
        }

        currentAnimation = someAnimations;
    }

    @Override
    public void setLoopCount(int repeatCount) {
        loopCount = repeatCount;
    }

    /**
     * Frame time is divided by the entity's deltaTime. A 100 ms frame at deltaTime 0.5 waits more
     * than 200 ms, and deltaTime 0 gives an infinite interval, so the frame never advances.
     */
    @Override
    public void update() {
        // While loopCount stays 0, completion is reported again on every call. The entity is
        // notified in preference to the listener.
        if (loopCount == 0) {
            // if an entity is set, notify it that the animation state is complete
            if (entity != null) {
                entity.animationStateComplete(currentAnimation);
            } else {
                // Otherwise, notify the event listener
                if (eventListener != null) {
                    eventListener.animationStateCompleteOfSkeleton(currentAnimation);
                }
            }
        } else {
            // compute whether or not it's time to shift frames

            //	frames are specified in terms of realtime
            long now = System.currentTimeMillis();

            //	frame durations are scaled by the delta time, if specified
            float scale = entity != null ? entity.deltaTime : 1.0f;

            //	time in ms to show next frame
            int interval = frameDurations[currentAnimation][currentFrame];

            // if this frame's interval is -1, never advance this frame
            if (interval != -1 && now - frameStartTime > interval * (1.0f / scale)) {
                //	advance a frame
                currentFrame++;
                // The clock restarts at now, so any overshoot past the interval is not carried
                // into the next frame.
                frameStartTime = now;

                // if the animation has reached or overshot its final frame, wrap to the beginning
                if (currentFrame >= spriteFrames[currentAnimation].length) {
                    currentFrame = 0;

                    // Completion fires only when the count reaches exactly 0 after a full pass.
                    if (--loopCount == 0) {
                        // if an entity is set, notify it that the animation state is complete
                        if (entity != null) {
                            entity.animationStateComplete(currentAnimation);
                        } else if (eventListener != null) {
                            eventListener.animationStateCompleteOfSkeleton(currentAnimation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void updateWithValue(int value) {
        // The value is ignored; timing comes only from the clock.
        update();
    }

    @Override
    public void updateWithFlag(boolean flag) {
        update();
    }

    public void addFrames(Bitmap[] theBitmaps, int aDuration) {
        //	split the aggregate duration evenly across the frames

        if (spriteFrames[spriteFrames.length - 1] != null) {
            spriteFrames = Utility.expandFrameMatrix(spriteFrames, 1);
            frameDurations = Utility.expandIntMatrix(frameDurations, 1);
        }

        spriteFrames[spriteFrames.length - 1] = createSpriteFrames(theBitmaps); //	attach the sprite frames

        int[] theDurations = new int[theBitmaps.length]; //	compute durations
        for (int i = 0; i < theBitmaps.length; i++) {
            theDurations[i] = aDuration / theBitmaps.length;
        }

        //	attach the durations
        frameDurations[frameDurations.length - 1] = theDurations;
    }

    /**
     * Each frame covers the whole bitmap from its origin.
     */
    public final SpriteFrame[] createSpriteFrames(Bitmap[] bitmaps) {
        SpriteFrame[] spriteFrames = new SpriteFrame[bitmaps.length];

        for (int i = 0; i < bitmaps.length; i++) {
            SpriteFrame sf = new SpriteFrame();
            spriteFrames[i] = sf;

            sf.bitmap = bitmaps[i];
            sf.x = 0;
            sf.y = 0;
            sf.width = bitmaps[i].getWidth();
            sf.height = bitmaps[i].getHeight();
        }

        return spriteFrames;
    }

    public void setEventListener(AnimationEventListener anEventListener) {
        eventListener = anEventListener;
    }
}
