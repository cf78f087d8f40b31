package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The luck profiles by name. Each player gets its own LuckProfile, as a profile keeps the state
 * of its streaks.
 */
public class LuckProfileManager {
    public static DictionaryKeyValue<String, JSONObject> patterns = new DictionaryKeyValue<>();

    /**
     * A null argument reads the bundled jsonFiles/luckProfiles.json. The old profiles are
     * replaced; on a failure the profiles read so far stay.
     */
    public static void loadProfiles(JSONObject jsonObject) {
        patterns = new DictionaryKeyValue<>();
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject(LoadResources.readText("jsonFiles/luckProfiles.json"));
            }
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String name = (String) keys.next();
                patterns.put(name, jsonObject.getJSONObject(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new profile with the given name, or null when there is none.
     */
    public static LuckProfile findLuckProfile(String name) {
        if (name == null || !patterns.containsKey(name)) {
            return null;
        }
        return new LuckProfile(name, patterns.get(name));
    }
}
