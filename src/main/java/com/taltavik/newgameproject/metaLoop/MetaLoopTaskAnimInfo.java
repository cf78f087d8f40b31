package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;

public class MetaLoopTaskAnimInfo {
    public String oldIdleAnim, transitionAnim, newIdleAnim;
    public int drawOrder;
    public MetaLoopTaskInfo task;
    public MetaLoopTaskAnimInfo(JsonValue json, MetaLoopTaskInfo task) {
        oldIdleAnim = json.r("oldIdleAnim").l();
        transitionAnim = json.r("transitionAnim").l();
        newIdleAnim = json.r("newIdleAnim").l();
        // The integer base order. MetaLoopAnim adds a random tenths fraction to it.
        drawOrder = json.r("drawOrder").g();
        this.task = task;
    }
}
