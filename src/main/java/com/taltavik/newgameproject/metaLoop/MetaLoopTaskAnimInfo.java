package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;

public class MetaLoopTaskAnimInfo {
    public String oldIdleAnim, transitionAnim, newIdleAnim;
    public int drawOrder;
    public MetaLoopTaskInfo task;
    public MetaLoopTaskAnimInfo(JsonValue json, MetaLoopTaskInfo task) {
        oldIdleAnim = json.get("oldIdleAnim").l();
        transitionAnim = json.get("transitionAnim").l();
        newIdleAnim = json.get("newIdleAnim").l();
        // The integer base order. MetaLoopAnim adds a random tenths fraction to it.
        drawOrder = json.get("drawOrder").g();
        this.task = task;
    }
}
