/*
 * Reads one meta loop area from JSON: its names, Spine path, scale, attachment and tasks. Tasks
 * are kept both in one flat list and in lists keyed by group name. The area's completed flag is
 * loaded from and saved to storage under "metaLoopArea_" plus the area name, defaulting to false.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class MetaLoopAreaInfo {
    public ArrayList allTasks; // stored as list, accessible by group as well
    public String areaName, attachment;
    public String displayName, path;
    public float spineScale;
    public boolean completed;
    public DictionaryKeyValue tasksByGroup;
    public MetaLoopAreaInfo(JsonValue json) {
        super();
        areaName = json.get("name").asString();
        displayName = json.get("displayName").asString();
        path = json.get("path").asString();
        spineScale = json.get("spineScale").asFloat();
        attachment = json.get("attachment").asString();
        allTasks = new ArrayList();
        tasksByGroup = new DictionaryKeyValue();

        completed = Boolean.parseBoolean(Storage.getValue("metaLoopArea_" + areaName, "false"));

        JsonValue tasksList = json.get("tasks");
        // Groups are looked up by name, "group1" to "groupN", where N is the number of children of
        // "tasks". A name that is missing is skipped. For example, with three children named
        // group1, group3 and extra, only group1 and group3 are read.
        int t = 0;
        for(int i = 0; i < tasksList.size; i++) {
            t++;
            JsonValue group = tasksList.get("group" + t);
            if(group == null) continue;
            // If a group name comes up again, its tasks are added to the list already stored for
            // that name.
            ArrayList groupList = (ArrayList)tasksByGroup.get(group.name);
            if(groupList == null) {
                groupList = new ArrayList();
            }
            for(int j = 0; j < group.size; j++) {
                JsonValue taskInfo = group.get(j);
                MetaLoopTaskInfo info = new MetaLoopTaskInfo(taskInfo, areaName, group.name);
                allTasks.add(info);
                groupList.add(info);
            }
            tasksByGroup.put(group.name, groupList);
        }
    }

    public int getTaskCount() {
        return allTasks.size();
    }

    /**
     * Returns null for an unknown group, not an empty list.
     */
    public ArrayList getTasksForGroup(String group) {
        if(tasksByGroup.containsKey(group)) {
            return (ArrayList)tasksByGroup.get(group);
        } else {
            return null;
        }
    }

    public ArrayList getAllTasks() {
        return allTasks;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int countCompletedTasks() {
        int completed = 0;
        for(int i = 0; i < allTasks.size(); i++) {
            if(((MetaLoopTaskInfo)allTasks.get(i)).isCompleted()) {
                completed++;
            }
        }
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        // Saved as the text "true" or "false", which the constructor reads back with parseBoolean.
        Storage.saveValue("metaLoopArea_" + areaName, "" + completed);
    }
}
