/*
 * Holds one task's three animation names and its base draw order, read from JSON, together with
 * the task that owns it.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;

public class MetaLoopTaskAnimInfo {
    public String oldIdleAnim, transitionAnim, newIdleAnim;
    public int drawOrder;
    public MetaLoopTaskInfo task;
    public MetaLoopTaskAnimInfo(JsonValue json, MetaLoopTaskInfo task) {
        oldIdleAnim = json.get("oldIdleAnim").asString();
        transitionAnim = json.get("transitionAnim").asString();
        newIdleAnim = json.get("newIdleAnim").asString();
        drawOrder = json.get("drawOrder").asInt();
        this.task = task;
    }
}
