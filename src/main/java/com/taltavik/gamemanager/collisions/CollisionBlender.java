package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Entity;

/**
 * A box around an entity, resized by offsets (left, right, top, bottom).
 */
public class CollisionBlender extends CollisionAABB {
    public float[] offsets;

    public CollisionBlender(Entity entity, float[] offsets) {
        super(entity);
        this.offsets = offsets;
        update();
    }

    @Override
    public void update() {
        super.update();
        if (offsets != null && offsets.length >= 4) {
            left += offsets[0];
            right += offsets[1];
            top += offsets[2];
            bottom += offsets[3];
        }
    }
}
