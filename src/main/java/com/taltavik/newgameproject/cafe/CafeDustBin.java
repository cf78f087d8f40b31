/*
 * A clickable dustbin in the cafe scene, drawn from a Spine skeleton with a matching collision
 * shape. Clicking it sends the player to the nearest waitress destination point, or to the bin
 * itself when none is found, with the bin as the target. When external event 622 arrives, the
 * player's first order is removed, a drop sound plays if something was removed, and the making
 * animation runs once. When that animation completes, the bin goes back to its idle animation. The
 * most recently constructed bin is reachable through the static instance.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeDustBin extends GameObject {

    /**
     * The animation the bin returns to after making; parseAnimToSet replaces it, so an idle set by
     * the level is kept after later drops.
     */
    public int idleAnimId = PlatformService.hashString("dustbin");
    /**
     * Static but assigned only in the constructor, so it stays 0 until the first bin is built.
     */
    public static int makingAnimId;
    /**
     * Overwritten by every constructor call, so with several bins only the last one built is
     * returned.
     */
    public static CafeDustBin instance;

    /**
     * Looked up by name once at construction; Spine's findBone returns null when no bone has that
     * name.
     */
    public final Bone playerStandBone;


    public static CafeDustBin getInstance() {
        return instance;
    }

    public CafeDustBin(EntityMapInfo e) {
        super(374, e);
        makingAnimId = PlatformService.hashString("dustbin_making");

        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GameObjects/dustbin_skeleton", 1.5f));
        animation.setAnimation(idleAnimId, false, -1);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        init();

        isClickable = true;
        instance = this;
        playerStandBone = animation.spineSkeleton.skeleton.findBone("playerStandBone");
    }

    public final void init() {

    }


    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        SpineSkeleton.render(polyBatch, animation.spineSkeleton.skeleton, cameraPoint);
        collision.paint(polyBatch, cameraPoint);
    }

    @Override
    public void update() {
        // Copies the object's horizontal scale onto the root bone before advancing, so a flip or
        // resize shows up in the same frame's pose and collision.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());

        animation.update();
        collision.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int animId) {
        // Only the making animation hands back to idle; any other completion leaves the current
        // animation in place.
        if (animId == makingAnimId) {
            animation.setAnimation(idleAnimId, false, -1);
        }
    }

    @Override
    public void animationEvent(int animId, float keyframe, String events) {

    }

    @Override
    public void onClick(float x, float y) {
        float destX = position.x;
        float destY = position.y;

        // If closest destination points found use them.
        Point closest = getClosestToPlayerWaitressDestPoint();
        if (closest != null) {
            destX = closest.x;
            destY = closest.y;
        }

        // The bin's own position is passed as a separate argument even when a closer destination
        // point was chosen.
        ViewGameplay.getPlayer().setDestination(destX, destY, this, true, position.x, position.y);
    }

    @Override
    public void onExternalEvent(int eventId, Entity o) {
        super.onExternalEvent(eventId, o);
        if (eventId == 622) {

            // The sound depends on removeFirstOrder reporting a removal, but the making animation
            // below plays either way.
            boolean dropped = ViewGameplay.getPlayer().removeFirstOrder();
            if (dropped) {
                playDropSound();
            }

            // Play making animation
            animation.setAnimation(makingAnimId, false, 1);
        }
    }

    private void playDropSound() {
        // A value of 0 or 1 picks one of the two drop sounds with equal chance.
        int rand = PlatformService.randomIntBelow(2);
        switch (rand) {
            case 0:
                SoundManager.playSoundInternal(227, false, 1, 0, 0);
                break;
            case 1:
                SoundManager.playSoundInternal(228, false, 1, 0, 0);
                break;
        }
    }

    @Override
    public void parseAnimToSet(String anim) {
        if (anim.contains("*")) {
            //If animation has repeat parameter in "*" - example "idle*2"
            String[] arr = anim.split("\\*");
            idleAnimId = PlatformService.hashString(arr[0]);
            // The text after the star is the repeat count; parseInt throws NumberFormatException
            // if it is not an integer, which leaves idleAnimId already changed.
            int repeat = Integer.parseInt(arr[1]);
            animation.setAnimation(PlatformService.hashString(arr[0]), true, repeat);
        } else {
            // Without a star the whole string is the idle name, played with repeat -1 as in the
            // constructor.
            idleAnimId = PlatformService.hashString(anim);
            animation.setAnimation(idleAnimId, true, -1);
        }
    }
}
