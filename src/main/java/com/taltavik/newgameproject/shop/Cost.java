/*
 * Holds a three-component price parsed from comma-separated text, with tests for an all-zero cost
 * or a single free component.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

public class Cost {
    public float[] values = {-1, -1, -1};

    public Cost(Cost cost) {
        for (int i = 0; i < values.length; i++) {
            values[i] = cost.values[i];
        }
        // The copy sets component 2 to 0 whatever the source held.
        values[2] = 0;
    }


    public float getComponent(int i) {

        return values[i];
    }

    public static float scaleCost(float v) {
        return v * Game.maxPercent * Game.fallbackScale;
    }

    public boolean isZero() {
        return getComponent(1) == 0 && getComponent(0) == 0 && getComponent(2) == 0;
    }

    /**
     * A component counts as free only when some other component is non-zero; an all-zero cost has
     * no free component in this sense.
     */
    public boolean isComponentFree(int index){
        return !isZero() && getComponent(index) == 0;
    }

    public Cost(String cost) {
        String componentIndices[] = Utility.splitString(cost, ",");
        values[1] = Float.parseFloat(componentIndices[1]);
        values[0] = Float.parseFloat(componentIndices[0]);
        values[2] = Float.parseFloat(componentIndices[2]);
        // With ad skipping, each component is scaled by its own factor, then a zero component 1 is
        // filled from component 0, or failing that from component 2. Example: "0,0,5" leaves
        // component 1 equal to 5 times maxValue times fallbackScale.
        if (Game.isDebugSkipAds) {
            for (int i = 0; i < values.length; i++) {
                if (i == 0) {
                    values[i] = values[i] * Game.maxPercent * Game.fallbackScale;
                } else if (i == 1) {
                    values[i] *= Game.fallbackScale;
                } else {
                    values[i] = values[i] * Game.maxValue * Game.fallbackScale;
                }
            }
            if (values[1] == 0)
                values[1] = values[0];
            if (values[1] == 0)
                values[1] = values[2];
        }
    }
}
