/*
 * Cafe helper that chops at its linked food containers, which are resolved by name once all map
 * objects exist. Each update the assistant hides once every container is empty, starts chopping at
 * the first container with served food, switches when the current one runs dry, and returns to
 * idle when none has any. Chop and idle animations are picked at random from four numbered
 * variants. animationStateComplete chains a chop start into its loop, a chop end into a fresh
 * idle, and each idle into another random idle.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Assistant extends GameObject {
    // --- Animation Definitions ---
    public static int STATE_IDLE = 1;
    public static int STATE_CHOPPING = 2;

    /**
     * These are per instance, so each Assistant compares against the ids of its own most recent
     * pick.
     */
    public int chopStartAnimation = -1;
    public int chopLoopAnimation = -1;
    public int chopEndAnimation = -1;
    public int idleAnimation = -1;
    /**
     * Unlike the per-instance chop and idle ids, the walk id is one shared hash; update treats
     * walk like idle when deciding to start a chop.
     */
    public static int walkAnimation = PlatformService.hashString("walk");

    public int patience;
    public Assistant(EntityMapInfo mapInfo) {
        super(376, mapInfo);
        // facingDirection takes its sign from the map's x scale, and update mirrors the skeleton
        // when it is -1.
        facingDirection = Utility.signNonZero(mapInfo.scale[0]);
        animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton);
        loadAnimationIds();
        containers = new ArrayList();

        // The ids must be loaded before this call, since resetToIdleState picks from idleIds.
        resetToIdleState();
        patience = 100;
    }


    /**
     * True when no container holds info. It is also true with no linked containers, so such an
     * assistant hides on its first update.
     */
    public final boolean isAllEmpty() {
        for (int i = 0; i < containers.size(); i++) {
            if (((CafeFoodContainer) containers.get(i)).info != null) {
                return false;
            }
        }
        return true;
    }

    public final void loadAnimationIds() {
        // Index i holds variant i+1 in every array: index 0 is chop_start1, chop_loop1 and
        // chop_end1, so one random index gives a matching start, loop and end.
        chopStartIds = new int[4];
        chopLoopIds = new int[4];
        chopEndIds = new int[4];
        idleIds = new int[4];

        for (int i = 0; i < 4; i++) {
            chopStartIds[i] = PlatformService.hashString("chop_start" + (i + 1));
            chopLoopIds[i] = PlatformService.hashString("chop_loop" + (i + 1));
            chopEndIds[i] = PlatformService.hashString("chop_end" + (i + 1));
            idleIds[i] = PlatformService.hashString("idle" + (i + 1));
        }
    }

    // --- State / Variables ---
    public int state;
    public ArrayList containers; // CafeFoodContainers to handle
    public CafeFoodContainer currentContainer;

    public int[] chopStartIds;
    public int[] chopLoopIds;
    public int[] chopEndIds;
    public int[] idleIds;


    @Override
    public void delayedUpdate() {

    }

    public final void assignContainer(CafeFoodContainer container) {
        currentContainer = container;
        state = STATE_CHOPPING;
    }

    public final void resetToIdleState() {
        state = STATE_IDLE;
        // Leaving a chop loop plays the matching chop end first, and its completion in
        // animationStateComplete then starts an idle.
        if (animation.currentAnimation == chopLoopAnimation) {
            animation.setAnimation(chopEndAnimation, false, 1);
        } else {
            pickIdleAnimation();
            animation.setAnimation(idleAnimation, true, 1);
        }

    }

    public final void pickChopAnimations() {
        int chosenIndex = PlatformService.randomIntBelow(4);
        chopStartAnimation = chopStartIds[chosenIndex];
        chopLoopAnimation = chopLoopIds[chosenIndex];
        chopEndAnimation = chopEndIds[chosenIndex];
    }

    public final void pickIdleAnimation() {
        int chosenIndex = PlatformService.randomIntBelow(4);
        idleAnimation = idleIds[chosenIndex];
    }

    @Override
    public void animationEvent(int trackID, float elapsedTime, String animationName) {

    }

    @Override
    public void animationStateComplete(int trackID) {
        // trackID is compared with animation ids. A completed chop loop matches none of these
        // branches, so the loop keeps going until resetToIdleState ends it.
        if (trackID == idleAnimation) {
            // Finished one idle, pick another random idle
            pickIdleAnimation();
            animation.setAnimation(idleAnimation, true, 1);
        } else if (trackID == chopStartAnimation) {
            // Move to chop loop after start
            animation.setAnimation(chopLoopAnimation, false, -1);
        } else if (trackID == chopEndAnimation) {
            // After chopping ends, go back to idle
            pickIdleAnimation();
            animation.setAnimation(idleAnimation, true, 1);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String str = (String) entityMapInfo.attributes.get("belongsTo");
        if (str != null) {
            // belongsTo is a comma-separated list of entity names, and names with no entity are
            // skipped. Tokens are not trimmed, so a space after a comma becomes part of the name
            // that is looked up.
            String[] tokens = str.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String id = tokens[i];
                CafeFoodContainer cafeFoodContainer = (CafeFoodContainer) PolygonMap.entityByName.get(id);
                if (cafeFoodContainer != null) {
                    containers.add(cafeFoodContainer);
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        if (hide) return;
        SpineSkeleton.render(spriteBatch, animation.spineSkeleton.skeleton, point);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

        // Returning here skips the animation update on the hiding frame. State -1 matches neither
        // branch below, so on later frames only the flip and the animation update run.
        if (!hide && isAllEmpty()) {
            hide = true;
            state = -1;
            return;
        }
        if (state == STATE_CHOPPING) {
            // A chop variant is picked only while idle or walk is showing, so a new one is chosen
            // once per chopping stint rather than every frame.
            if (animation.currentAnimation == idleAnimation || animation.currentAnimation == walkAnimation) {
                pickChopAnimations();
                animation.setAnimation(chopStartAnimation, false, 1);
            }
            // Switch to another container once the current one has no served food
            if (!currentContainer.hasServedFood()) {
                boolean foundNew = false;
                for (int i = 0; i < containers.size(); i++) {
                    CafeFoodContainer cont = (CafeFoodContainer) containers.get(i);
                    if (cont.hasServedFood()) {
                        currentContainer = cont;
                        foundNew = true;
                        break;
                    }
                }
                // With no container left to serve, the assistant goes back to idle, which ends any
                // running chop loop.
                if (!foundNew) {
                    resetToIdleState();
                }
            }

        } else if (state == STATE_IDLE) {
            for (int i = 0; i < containers.size(); i++) {
                CafeFoodContainer cont = (CafeFoodContainer) containers.get(i);
                if (cont.hasServedFood()) {
                    // The chop animation starts on the next update, when the chopping branch finds
                    // the idle animation still showing.
                    assignContainer(cont);
                    break;
                }
            }
        }

        // Flip skeleton if needed
        animation.spineSkeleton.skeleton.setScaleX((facingDirection == -1) ? -1 : 1);
        animation.update();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Bounds always count as inside the rect, whatever the assistant's position.
        return true;
    }


}
