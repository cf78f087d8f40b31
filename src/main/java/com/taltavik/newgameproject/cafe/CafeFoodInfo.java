/*
 * Static per-food data read by CafeFoodOrder: draw offsets, bone and panel scales, comma-separated
 * ingredient choices and a score for each step, and attachment rules.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;

public class CafeFoodInfo {
    public float offsetX;
    public float offsetY;
    public float boneScale;
    public float panelScale;
    public boolean isSpecial;
    public String foodName;
    public String skeletonPath;
    public String[] stepOptions;
    public int[] stepScores;

    // Json configuration for this item
    public JsonValue rules;

}
