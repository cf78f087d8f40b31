/*
 * Reads one meta loop task from JSON: its message, icon, cost and animations. Its completed flag
 * is kept in storage under the area name, "_", and the task's JSON key, defaulting to false.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

public class MetaLoopTaskInfo {
    public int cost;
    public ArrayList animations;
    public boolean completed;
    public String jsonName, areaName, groupName;
    public String message, icon;
    public MetaLoopTaskInfo(JsonValue json, String area, String group) {
        message = json.get("message").asString();
        icon = json.get("icon").asString();
        cost = json.get("cost").asInt();
        jsonName = json.name;
        groupName = group;
        animations = new ArrayList();
        JsonValue animationsJson = json.get("animations");
        int j = 0;
        for(int i = 0; i < animationsJson.size; i++) {
            j++;
            // Animations are looked up by name, "1" to "N", where N is the number of children of
            // "animations". Each must exist, because its fields are read straight away.
            JsonValue animation = animationsJson.get("" + j);
            MetaLoopTaskAnimInfo info = new MetaLoopTaskAnimInfo(animation, this);
            animations.add(info);
        }
        // The area name is set before the storage read below, because the storage key is built
        // from it.
        areaName = area;
        completed = Boolean.parseBoolean(Storage.getValue(areaName + "_" + jsonName, "false"));
    }

    public boolean isCompleted() {
        return completed;
    }


    public void setCompleted(boolean completed) {
        this.completed = completed;
        Storage.saveValue(areaName + "_" + jsonName, completed + "");
    }
}
