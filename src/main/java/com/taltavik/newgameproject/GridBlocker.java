/*
 * Map entity whose collision shape marks areas as blocked. Each blocker registers itself in a
 * shared static list when built, isPointBlocked asks every registered blocker's collision whether
 * it contains a point, and _deallocateClass unregisters it. Its update and paint calls go to the
 * CollisionBlender built from the map's collision data.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.platform.ArrayList;

public class GridBlocker extends GameObject {
    public GridBlocker(EntityMapInfo mapInfo) {
        super(9910, mapInfo);
        this.collision = new CollisionBlender(this, mapInfo.collisionData);
        // The list is created on first construction, and every blocker appends itself. Entries are
        // removed when the blocker is deallocated.
        if(instances == null){
            instances = new ArrayList<GridBlocker>();
        }
        instances.add(this);
    }

    /**
     * Shared by all blockers and null until the first one is constructed. It is declared raw, but
     * only GridBlocker objects are added.
     */
    public static ArrayList instances;

    /**
     * Returns true at the first blocker whose collision contains the point. A missing or empty
     * list gives false.
     */
    public static boolean isPointBlocked(float x, float y){
        int i = 0;
        while(instances != null && i < instances.size()) {
            GridBlocker blocker = (GridBlocker) instances.get(i);
            if (blocker.isCollisionWithPoint(x, y)) {
                return true;
            }
            i += 1;
        }
        return false;
    }

    @Override
    public void _deallocateClass(){
        // Guards against re-entry while the base class tears down, so removal and the super
        // cleanup run once per call chain.
        if(deallocating){
            return;
        }
        deallocating = true;
        if(instances != null){
            instances.remove(this);
        }
        super._deallocateClass();
        deallocating = false;
    }

    public boolean deallocating = false;

    //--------------------------------- Game Object methods

    @Override
    public void deallocate() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect viewArea) {
        // Answers true for any view area, so checks based on these two methods never exclude the
        // blocker.
        return true;
    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public boolean shouldUpdateObject(Rect viewArea) {
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Keeps the collision shape updated each frame; isPointBlocked reads that shape.
        collision.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        collision.paint(spriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point point) {
        drawPosition(spriteBatch, point);
        collision.paint(spriteBatch, point);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String event, float value) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void animationEvent(int type, float index, String name) {

    }
}
