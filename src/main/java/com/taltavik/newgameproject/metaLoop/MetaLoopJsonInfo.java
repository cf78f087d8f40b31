/*
 * Holds, in static fields, the meta loop areas parsed from the "cafeMetaLoop" object, along with
 * its show flag. A JSON kept in pendingJson is loaded only when applyPendingJson is called.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;

public class MetaLoopJsonInfo {
    public static boolean showMetaLoop;
    public static ArrayList areas;
    public static JsonValue pendingJson;

    /**
     * Needs areas to be loaded first. An empty list counts as all completed.
     */
    public static boolean areAllCompleted() {
        for (int i = 0; i < areas.size(); i++) {
            if(!((MetaLoopAreaInfo)areas.get(i)).isCompleted()) {
                return false;
            }
        }
        return true;
    }


    public static void applyPendingJson() {
        if (pendingJson != null) {
            loadFromJson(pendingJson);
            // Cleared after loading, so the same pending JSON is applied only once.
            pendingJson = null;
        }
    }


    public static MetaLoopAreaInfo getArea(int index) {
        return (MetaLoopAreaInfo)areas.get(index - 1);   //areas are 1-indexed
    }

    public static ArrayList getAreas() {
        return areas;
    }

    /**
     * Gives the 1-based index of the first area that is not complete, or the last area once all
     * are done. With three areas and the first two done, it returns 3, and it still returns 3 when
     * all are done. An empty list gives 1.
     */
    public static int getCurrentAreaIndex() {
        for (int i = 0; i < areas.size(); i++) {
            if(!((MetaLoopAreaInfo)areas.get(i)).isCompleted() || i == areas.size() -1) { // We are currently on the last area
                return i + 1;
            }
        }
        return 1;
    }

    public static void loadFromJson(JsonValue json) {
        showMetaLoop = json.get("cafeMetaLoop").get("showMetaLoop").asBoolean();
        JsonValue areasJson = json.get("cafeMetaLoop").get("areas");
        // Each load replaces the whole list, and every area reloads its completed flags from
        // storage.
        areas = new ArrayList();
        for(int i = 0; i < areasJson.size; i++) {
            JsonValue area = areasJson.get(i);
            MetaLoopAreaInfo info = new MetaLoopAreaInfo(area);
            areas.add(info);
        }
    }
}
