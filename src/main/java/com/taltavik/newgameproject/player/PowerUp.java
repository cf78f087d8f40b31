/*
 * Handles collectible power-ups. Static methods keep a shared count of owned uses per name, and
 * spend or grant those uses. Each PowerUp entity is an animated pickup that, once isMoving is set,
 * flies toward its PowerUpButtons button on screen and shrinks as it goes. On arrival it makes the
 * button rotate, adds two uses of powerUpName and flags itself for removal. Using a power-up
 * lowers its count, applies the matching effect to the gameplay player and logs a "UsePowerUp"
 * analytics event. powerUpCounts must be assigned before grantPowerUp runs; tryUsePowerUp only
 * returns false while it is null.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PowerUp extends Entity {


    public static final int enterEventId = PlatformService.hashString("powerup_enter");
    public static final int exitEventId = PlatformService.hashString("powerup_exit");

    public String powerUpName;
    public float lerpTime;
    public boolean isMoving;
    /**
     * Maps a power-up name to an Integer count of uses left, shared by every instance.
     */
    public static DictionaryKeyValue powerUpCounts;

    public float targetX, targetY;

    public int animationId;
    public PowerUpButtons button;

    public static boolean tryUsePowerUp(String name) {
        if (powerUpCounts == null) return false;

        Integer count = (Integer) powerUpCounts.get(name);
        // A missing or zero count means nothing is owned, so no effect is applied and nothing is
        // logged.
        if (count == null || count == 0) return false;


        // The lowered count is stored before the effect is applied; each of the four handled names
        // then returns true.
        count--;
        powerUpCounts.put(name , count);

        switch (name) {
            case "doubleMoney":
                ViewGameplay.getPlayer().applyDoubleMoney();
                sendUseAnalytics(name);
                return true;
            case "fastSpeed":
                ViewGameplay.getPlayer().applyFastSpeed();
                sendUseAnalytics(name);
                return true;
            case "assistant":
                ViewGameplay.getPlayer().applyAssistant();
                sendUseAnalytics(name);
                return true;
            case "instantCook":
                ViewGameplay.getPlayer().applyInstantCook();
                sendUseAnalytics(name);
                return true;

        }

        return false;
    }


    public static void grantPowerUp(String name) {
        Integer count = (Integer)powerUpCounts.get(name);
        // Each grant adds two uses: an absent entry becomes 2 and a count of 3 becomes 5.
        int newCount = (count == null ? 0 : count) + 2;
        powerUpCounts.put(name, newCount);
    }

    public static void sendUseAnalytics(String name){
        // Any failure while building or sending the event is caught and only printed, so the
        // power-up use itself is not undone by analytics.
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue analyticsEvent = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
            analyticsEvent.put("lives", "NA");
            analyticsEvent.put("currency", ScoreManager.getTotalCoins() + "");
            analyticsEvent.put("level", LevelInfo.getCurrentLevel().getId() + "");
            analyticsEvent.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());

            analyticsEvent.put("powerUpName",name);

            AnalyticsManager.logEvent("UsePowerUp", analyticsEvent, false);

        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Power Up Use Event");
        }
    }


    public static int getPowerUpCost(PowerUpButtons button) {

        // Switching on a null abilityName throws a NullPointerException; unknown names cost 0.
        switch (button.abilityName){
            case "instantCook":
            case "fastSpeed":
            case "doubleMoney":
                return 25;
            case "assistant":
                return 60;
        }
        return 0;
    }


    @Override
    public void resetEntity() {

    }

    @Override
    public void animationStateComplete(int animID) {
        // When the entry animation finishes, the entity switches to its own animationId without
        // looping.
        if (animID == enterEventId) {
            animation.setAnimation(animationId, false, -1);
        }
    }

    @Override
    public void animationEvent(int animID, float trackTime, String event) {

    }
    public final void updateTarget(PowerUpButtons button) {
        targetX = Utility.polygonMapToScreenX(button.position.x);
        targetY = Utility.polygonMapToScreenY(button.position.y);
    }

    @Override
    public void update() {
        if (isMoving) {
            // The target is recomputed every frame from the button's position, so the pickup
            // follows the button if it moves.
            updateTarget(button);

            position.x = Utility.lerp(position.x, targetX, lerpTime);
            position.y = Utility.lerp(position.y, targetY, lerpTime);
            float scaleTemp = Utility.lerp(getScaleX(), 0.1f, 0.005f);
            setScale(scaleTemp);
            // The interpolation factor grows by 0.001 each frame, so later frames pull the pickup
            // harder toward the target.
            lerpTime += 0.001f;
            animation.spineSkeleton.skeleton.getRootBone().setScale(scaleTemp);

            // Arrival is accepted within 10 units on both axes rather than at the exact target
            // point.
            if (Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10) {
                button.startRotation();
               grantPowerUp(powerUpName);

                setRemove(true);
            }

        }
        // A parent bone, when set, overrides the position and scale computed above, so a pickup
        // attached to a bone stays with the bone.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }

        // The entity scale is copied onto the skeleton's root bone before the animation step, so
        // the rendered size matches it.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.update();
    }


    @Override
    public void delayedUpdate() {

    }



    @Override
    public void paint(PolygonSpriteBatch pl, Point cameraOffset) {

        // Hidden pickups still update and move; only drawing is skipped.
        if (hide) return;

        SpineSkeleton.render(pl, animation.spineSkeleton.skeleton, cameraOffset);

    }


}
