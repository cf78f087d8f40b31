/*
 * Static helpers that move a GameObject each frame. Gravity speeds it up and moves it vertically,
 * then a ground snap finds a ground polygon under its lower edge and rests it on the nearest
 * surface. updatePhysics runs the two in that order, and the isOnGround flag that the snap writes
 * decides whether gravity runs on the next call.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;

public class GameObjectUtils {

    /**
     * Applies gravity to the object's velocity and position.
     */
    public static void applyGravity(GameObject obj) {

        // Grounded objects skip gravity completely, so their vertical velocity is left as it was.
        if (obj.isOnGround) {
            return;
        }
        if(obj.parent != null && obj.parent.ID == 111){
            return;
        }

        // ApplyGravity.


        obj.velocity.y += obj.gravity * obj.deltaTime;

        // Caps the falling speed. For example, gravity 980 with deltaTime 0.016 adds 15.68 per
        // frame until maxVelocityY is reached.
        if (obj.velocity.y > obj.maxVelocityY) {
            obj.velocity.y = obj.maxVelocityY;
        }

        obj.position.y += obj.velocity.y * obj.deltaTime;

    }

    public static void updatePhysics(GameObject obj) {

        applyGravity(obj);
        // Snapping after the gravity step lifts an object that fell into a ground polygon onto its
        // surface in the same frame. If no polygon is found, isOnGround becomes false, so gravity
        // resumes on the next call.
        snapToGround(obj);
    }

    public static CollisionPoly snapToGround(GameObject obj) {

        float xPos = obj.position.x;
        // Samples at the lower edge of the collision box, half its height below position.y.
        float yPos = obj.position.y + obj.collision.getHeight() / 2;

        CollisionPoly p = PolygonMap.getInstance().findPolyAt(xPos, yPos, CollisionPoly.TYPE_GROUND, obj.belowCollisionPoly);

        if (p != null) {
            yPos = Utility.nearestValue(p.getIntersectionsAtX(xPos), yPos);
            // Sets position.y so the lower edge sits on the nearest intersection, rounded up.
            // Height 40 and a surface at 118.5 give ceil(98.5) = 99.
            obj.position.y = (float) Math.ceil(yPos - obj.collision.getHeight() / 2);
            obj.isOnGround = true;
            obj.belowCollisionPoly = p;
            return p;
        }

        obj.isOnGround = false;
        return null;
    }
    public static CollisionPoly snapToSide(GameObject obj, int side){

        float xPos = obj.position.x;
        // Without a collision object, the height comes from bottom minus top, scaled by getScaleY.
        float height = obj.collision!=null?obj.collision.getHeight():((obj.bottom - obj.top) * obj.getScaleY());
        float yPos = obj.position.y + height / 2;

        CollisionPoly p = PolygonMap.getInstance().findPolyAt(xPos, yPos, side, obj.belowCollisionPoly);

        if (p != null) {
            obj.sideCollisionPoly = p;
            float[] pointsAtX = p.getIntersectionsAtX(xPos);
            int nearestYIndex = 0;
            float nearestYDistance = Math.abs(obj.position.y-pointsAtX[nearestYIndex]);
            // Only entries at even indices are compared, and they are measured from position.y
            // rather than from the lower edge. With position.y 100 and entries 90 at index 0 and
            // 120 at index 2, index 0 wins, and height 40 then gives ceil(70) = 70.
            for (int i = 2; i < pointsAtX.length; i+=2) {

                float newDistance = Math.abs(obj.position.y-pointsAtX[i]);
                if(newDistance < nearestYDistance){
                    nearestYDistance = newDistance;
                    nearestYIndex = i;
                }
            }
            obj.position.y = (float) Math.ceil(pointsAtX[nearestYIndex] - height / 2);
            obj.isOnGround = true;
            return p;
        }
        obj.isOnGround = false;
        return null;
    }

    public static void moveHorizontally(GameObject obj){
        // movingDirection sets the sign: -1 with velocity.x 200 and deltaTime 0.5 subtracts 100
        // from x.
        obj.position.x += obj.movingDirection * obj.velocity.x * obj.deltaTime;
    }

}
