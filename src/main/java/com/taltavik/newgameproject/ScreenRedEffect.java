/*
 * Spine animation listener that restarts animation 1 on its trackIndex track each time a track
 * completes, then clears the playing flag.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public boolean playing;
    public int trackIndex;


    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        playAnimation();
        playing = false;
    }
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    public final void playAnimation() {
        // Uses the trackIndex field, not the index of the track that completed.
        skeleton.setAnimation(trackIndex, 1);
    }


    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int depth) {}
}
