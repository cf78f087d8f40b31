package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.SpineSkeleton;

/**
 * A Spine effect that stays on the shooter's map after it plays; none are kept.
 */
public class SpinePermanenceParticle {
    public static void create(Entity entity, SpineSkeleton skeleton, String eventName) {
    }
}
