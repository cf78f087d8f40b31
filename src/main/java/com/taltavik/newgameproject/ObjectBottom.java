/*
 * Marker object placed on the map. It has no behaviour of its own, and once all map objects exist
 * it attaches itself to each entity named in its comma-separated "belongsTo" attribute through
 * addObjectBottom. Most lifecycle hooks are empty. It always reports being inside any rect and
 * always asks to be updated, and it draws only its position point in debug mode.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

public class ObjectBottom extends GameObject{


    public boolean isDeallocating=false;

    public ObjectBottom(EntityMapInfo mapInfo) {
        super(-1, mapInfo);

    }


    @Override
    public void _deallocateClass() {
        // Guards against being deallocated again while super._deallocateClass is still running.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
            super.onCreatedAllObjects();
            // Names are split on commas without trimming, so "a, b" looks up " b"; names with no
            // entity in entityByName are skipped.
            String parentEntityIds = (String) entityMapInfo.attributes.get("belongsTo");
            if (parentEntityIds != null) {
                String[] objs = parentEntityIds.split(",");
                for (int i = 0; i < objs.length; i++) {
                    Entity entity = (Entity) PolygonMap.entityByName.get(objs[i]);
                    if(entity!=null) {
                        entity.addObjectBottom(this);
                    }
                }
            }
        }
        @Override
        public void animationEvent(int trackId, float event, String eventName) {

        }

        @Override
        public void animationStateComplete(int trackId) {

        }

        @Override
        public boolean areObjectBoundsInsideRect(Rect spawnBounds) {
            // Returning true here and in shouldUpdateObject keeps the object counted as in range
            // wherever the camera is.
            return true;
        }

        @Override
        public void deallocate() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onSwitchEvent(Switch_v2 aSwitch, String message, float value) {

        }

        @Override
        public void resetGameObject() {

        }

        @Override
        public boolean shouldUpdateObject(Rect boundingRect) {
            return true;
        }

        @Override
        public void update() {

        }

        @Override
        public void updateObjectBounds() {

        }

        @Override
        public void delayedUpdate(){

        }

        @Override
        public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
            if(Debug.debugMode){
                Bitmap.drawPoint(polygonSpriteBatch,position.x,position.y,cameraPoint);
            }
        }

        @Override
        public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
            drawPosition(polygonSpriteBatch, cameraPoint);

        }
    }
