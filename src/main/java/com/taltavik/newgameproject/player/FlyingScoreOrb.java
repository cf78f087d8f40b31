/*
 * Moves a score orb from a spawn point to a destination point, dropping trail sprites on the way.
 * spawn builds the orb, runs setup and adds it to the PolygonMap entity list. setup places a
 * moving target beside the spawn point and fixes the direction from that target to the
 * destination. While flying is true the orb stays put; once it is false, each update steps the
 * target toward the destination and steers the orb at the target. The orb marks itself for removal
 * once it is within 20 units of the destination.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.platform.PlatformService;

public class FlyingScoreOrb extends GameObject {
    public Point target = new Point();
    public Point destination = new Point();
    public boolean flying;
    public int score;
    public float speed;
    public float timeStep;
    public Timer trailTimer = new Timer(0.02f);
    public Timer lifeTimer = new Timer(1.0f);
    public VFXTrail trail;
    public int frameIndex = 0;
    public String imagePrefix = "starsHud";

    public FlyingScoreOrb() {
        super(379);
    }

    public static FlyingScoreOrb spawn(int score, Point pos, float timeStep, float targetPosX, float targetPosY, boolean burstEffect, float burstSpeed, float trailCreationInterval) {
        FlyingScoreOrb obj = new FlyingScoreOrb();
        // flying is true only for a burst, which holds the orb still until lifeTimer ticks; setup
        // starts lifeTimer only in that case, and without a burst the orb moves from the first
        // update.
        obj.flying = burstEffect;
        obj.setup(score, pos, timeStep, targetPosX, targetPosY, burstEffect, burstSpeed, trailCreationInterval);
        PolygonMap.getInstance().entities.add(obj);
        return obj;
    }

    public final void setup(int score, Point pos, float timeStep, float targetPosX, float targetPosY, boolean burstEffect, float burstSpeed, float trailCreationInterval) {
        this.score = score;
        if(burstEffect) {
            lifeTimer.start();
        }
        trailTimer.setDurationSeconds(trailCreationInterval);
        trailTimer.start();

        position.x = pos.x;
        position.y = pos.y;
        this.timeStep = timeStep;

        // the target starts offset sideways, towards the middle
        target = new Point();
        // Example: with worldWidth 800, position.x 600 and burstSpeed 50, target.x is 550, towards
        // the horizontal middle.
        target.x = position.x + (position.x > GameManager.worldWidth/2f ? -1 : 1 ) * burstSpeed;
        target.y = position.y;
        destination.x = targetPosX;
        destination.y = targetPosY;
        // update eases speed toward timeStep through Utility.lerp using this factor, so a burst
        // orb speeds up gradually; without a burst, damping stays 1.
        if(burstSpeed > 0) damping = 0.06f;
        // Starting speed is a fifth of a step, e.g. timeStep 10 gives 2.
        speed = timeStep/5f;

        // The direction is set once, from the offset target to the destination, and afterwards it
        // only moves the target, never the orb directly.
        velocity = Utility.normalizedDirection(target.x, target.y, targetPosX, targetPosY);
    }

    public float damping = 1f;
    public void setImagePrefix(String prefix) {
        imagePrefix = prefix;
    }

    @Override
    public boolean isPositionInsideRect(Rect rect) { return true; }
    @Override public void delayedUpdate() { }
    @Override public boolean shouldUpdateObject(Rect rect) { return true; }
    @Override public void resetGameObject() { }
    @Override public void animationEvent(int trackIndex, float totalDuration, String eventName) { }
    @Override public void animationStateComplete(int trackIndex) { }
    @Override public void onDestroy() { super.onDestroy(); }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        // Nothing is drawn here; on alternate calls the orb re-queues itself as a pending entity,
        // and the other call clears the flag so the next one queues it again.
        if (!ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addPendingEntity(this);
            ignoreGUIListFlagAfterAdding = true;
        } else {
            ignoreGUIListFlagAfterAdding = false;
        }
    }

    @Override
    public void update() {
        if (lifeTimer.tick())       flying = false;
        if (!flying) {
            // the target moves on towards the destination, the orb follows the target
            if(Utility.distance(target, destination) > 18f) {
                target.x += velocity.x * timeStep;
                target.y += velocity.y * timeStep;
            }
            // The orb heads for the target rather than the destination, so a burst orb first
            // drifts toward the middle; the target stops within 18 units of the destination,
            // closer than the removal radius below.
            Point deltaPos = Utility.normalizedDirectionBetween(position, target);
            speed = Utility.lerp(speed, timeStep, damping);
            position.x += deltaPos.x * speed;
            position.y += deltaPos.y * speed;

            if(trailTimer.tick()) {
                frameIndex++;
                 // frameIndex is raised before use and reset after 5, so the trail cycles through
                 // imagePrefix plus 1 to 5, e.g. starsHud1 up to starsHud5, hashed into an image
                 // id.
                 VFXTrail.createAtPoint(PlatformService.hashString(imagePrefix + frameIndex), position, false, 1, 0f, 3f, AboveGUIEntitiy.getInstance());
                if(frameIndex >= 5) frameIndex = 0;
            }
            if(Utility.distance(position, destination) <= 20f) {
                setRemove(true);
            }
        }
        // A trail, when one is assigned, is kept on the orb's position after every update.
        if(trail != null) {
            trail.position.x = position.x;
            trail.position.y = position.y;
        }
    }
}
