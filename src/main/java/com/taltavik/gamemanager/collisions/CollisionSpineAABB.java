/*
 * A skeleton collider that tests points against the combined box of all bounding-box attachments
 * instead of each polygon. It records itself as its own spineAABB.
 */
package com.taltavik.gamemanager.collisions;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;

/**
 * The bounding box of a skeleton's bounding-box attachments, for an entity.
 */
public class CollisionSpineAABB extends CollisionSpine {
    public Entity entity;
    public ArrayList collidedObjects = new ArrayList();

    public CollisionSpineAABB(Skeleton skeleton, Entity entity) {
        super(skeleton);
        this.entity = entity;
        spineAABB = this;
    }

    @Override
    public boolean isInside(float x, float y) {
        return x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom();
    }

    @Override
    public void deallocate() {
        // Clears its own list and entity, then lets the parent drop the skeleton.
        collidedObjects.clear();
        entity = null;
        super.deallocate();
    }
}
