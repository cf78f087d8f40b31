package com.taltavik.platform;

/**
 * Receives a SpineSkeleton's animation callbacks. Animation ids are PlatformService.hashString of
 * the animation name; an event passes its Spine int value.
 */
public interface AnimationEventListener {
    void animationStateCompleteOfSkeleton(int animationId);

    void animationEventOfSkeleton(int eventInt, float time, String eventName);

    void animationInterruptedOfSkeleton(int trackIndex, int animationId);
}
