/*
 * Shows a wave banner through its skeleton. When the enter animation finishes, the banner switches
 * to the looping idle and starts the timer; when the exit animation finishes, it marks itself
 * hidden. Neither the skeleton nor the timer is assigned in this class, so both must be set before
 * these callbacks fire.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDWaveText implements AnimationEventListener {

    public SpineSkeleton skeleton;

    public Timer timer;
    public boolean isVisible;

    public static final int enterAnim = PlatformService.hashString("enter");
    public static final int exitAnim = PlatformService.hashString("exit");
    public static final int idleAnim = PlatformService.hashString("idle");

    public void deallocate() {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if(trackIndex == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
            timer.start();
        } else if(trackIndex == exitAnim) {
            isVisible = false;
        }

    }
}
