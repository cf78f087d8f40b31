/*
 * A box collider that copies an entity's edges in update(). The constructor calls update() once,
 * so the box follows the entity only when update() is called again.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * An axis-aligned box around an entity, taken from its left/right/top/bottom on update().
 */
public class CollisionAABB extends Collision {
    public Entity entity;
    public float left, right, top, bottom;

    public CollisionAABB(Entity entity) {
        this.entity = entity;
        update();
    }

    @Override
    public void update() {
        // With a null entity, as after deallocate(), the box keeps the edges it last copied.
        if (entity == null) return;
        left = entity.left;
        right = entity.right;
        top = entity.top;
        bottom = entity.bottom;
    }

    public boolean isEmpty() {
        // A box with zero or negative width or height counts as empty, e.g. left = right = 5.
        return right <= left || bottom <= top;
    }

    @Override
    public boolean isInside(float x, float y) {
        // The edges are inclusive here, unlike the strict box overlap test in Collision.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point camera) {
        // Draws a blue outline, moved into screen space by subtracting the camera.
        Bitmap.drawRect(batch, left - camera.x, top - camera.y, right - left, bottom - top, 0, 0, 255, 255);
    }

    @Override
    public void deallocate() {
        entity = null;
    }
}
