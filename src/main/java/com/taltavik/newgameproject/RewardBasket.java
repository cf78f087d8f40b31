/*
 * Map object that watches its children and fires a switch when their number drops. The constructor
 * reads the triggerCondition and removeChildrenOnDie attributes and sets fixed bounds from map
 * offsets, and onCreatedAllObjects records the starting child count. Each update follows the
 * parent bone if there is one, and once shouldTrigger holds it activates triggerSwitch, or shows
 * an error if that is null, and marks itself for removal. It draws nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

public class RewardBasket extends GameObject  {
    public Point point;
    /**
     * Switch activated when the trigger condition is met.
     */
    public Switch_v2 triggerSwitch;

    /**
     * Any triggerCondition other than the two known strings leaves this at 0, which matches no
     * case in shouldTrigger, so the basket never fires.
     */
    public int triggerMode;

    public int initialChildCount;

    final static int ZERO_CHILDREN = 1;
    final static int REDUCE_CHILDREN = 2;

    public boolean removeChildrenOnDie;
    public boolean deallocating = false;

    public RewardBasket(int rewardBasket, EntityMapInfo entityMapInfo) {
        super(rewardBasket, entityMapInfo);
        initialize();
        readTriggerSettings(entityMapInfo);
        applyBounds(entityMapInfo);
    }

    public final void readTriggerSettings(EntityMapInfo entityMapInfo) {
        String triggerTypeStr = (String) entityMapInfo.attributes.getOrDefault("triggerCondition", "zeroChildren");
        if(triggerTypeStr.equals("zeroChildren"))
            triggerMode = ZERO_CHILDREN;
        else if(triggerTypeStr.equals("reduceChildren"))
            triggerMode = REDUCE_CHILDREN;

        // parseBoolean returns true only for "true" in any letter case, so every other value turns
        // child removal off; a missing attribute defaults to true.
        removeChildrenOnDie = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }
    public void initialize() {}

    /**
     * Sets bounds of the current RewardBasket
     */
    private void applyBounds(EntityMapInfo entityMapInfo) {
        // Offsets are read as left, top, right, bottom relative to position: position (100, 50)
        // with bounds {-20, -10, 20, 10} gives left 80, top 40, right 120, bottom 60.
        left = position.x + entityMapInfo.bounds[0];
        right = position.x + entityMapInfo.bounds[2];
        top = position.y + entityMapInfo.bounds[1];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        if (triggerSwitch != null) {
            triggerSwitch._deallocateClass();
            triggerSwitch = null;
        }
        if(point!=null){
            point.release();
            point=null;
        }
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Taken after all map objects exist, so the children are already attached and this count
        // is the REDUCE_CHILDREN baseline.
        initialChildCount = childrenList.size();
    }

    @Override
    public void removeChildrenOnSelfRemove() {
        // Children go with the basket only when removeChildrenOnDie is set.
        if (removeChildrenOnDie)
            super.removeChildrenOnSelfRemove();
    }

    @Override
    public void update() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getWorldRotationX();
            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }

        if (shouldTrigger()) {
                if (triggerSwitch == null) {
                    GameError.showError(this.name + ": Switch Missing",1);
                } else {
                    triggerSwitch.activate();
                }
                setRemove(true);
        }
    }

    /**
     * Whether the trigger condition on the children count is met
     */
    public final boolean shouldTrigger() {
        // With 3 children at start, REDUCE_CHILDREN fires as soon as 2 remain, while ZERO_CHILDREN
        // waits until none are left.
        return (triggerMode == ZERO_CHILDREN && childrenList.size() == 0)
                || (triggerMode == REDUCE_CHILDREN && childrenList.size() < initialChildCount);
    }

    @Override
    public void updateFromParent(float delX, float delY, float delRot, float delTime, float currentRemainingTime) {
        // When the parent did not move or turn, the method exits early, so neither the grid cells
        // nor the children are updated.
        if (delRot == 0 && delY == 0 && delX == 0) {
            return;
        }
        saveOldParameters();

        position.x += delX;
        position.y += delY;

        // After the shift by the parent's delta, the position is replaced by Utility's
        // interpolated point, computed from the parent's position, this position and the two time
        // values.
        float newX = Utility.interpolateX(parent.position.x, parent.position.y, position.x, position.y, delTime, currentRemainingTime);
        float newY = Utility.interpolateY(parent.position.x, parent.position.y, position.x, position.y, delTime, currentRemainingTime);
        position.x += (newX - position.x);
        position.y += (newY - position.y);

        rotation += delRot;

        // Grid cells are refreshed only when a map exists and gameObject is set.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntityCells(this);
        }

        updateChildren();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

    }

    @Override
    public void resetGameObject() {

    }

}
