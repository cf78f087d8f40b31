/*
 * Keeps the loaded AI message profiles in a list and a name map, both rebuilt by loadProfiles from
 * the given JSON or a bundled resource file. pickProfile draws a random profile among those still
 * under their cap for a tag. resetCounts clears every profile's sentCount so the caps start over.
 * loadProfiles has to run before the other methods, which use the static collections directly.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

import org.json.JSONObject;

public class AIMessageProfileManager{
    public static DictionaryKeyValue<String, AIMessageProfile> profilesByName;
    public static ArrayList<AIMessageProfile> profiles;
    /**
     * Works on a copy, so the shared list keeps every profile; returns null when all profiles have
     * hit their cap for the tag.
     */
    public static AIMessageProfile pickProfile(int tag) {
        ArrayList<AIMessageProfile> filteredProfiles = new ArrayList<>();
        filteredProfiles.addAll(profiles);
        for (int i = 0; i < filteredProfiles.size(); i++) {
            AIMessageProfile profile = filteredProfiles.get(i);
            if (profile.hasReachedMaxCount(tag)) {
                // Removal shifts later entries down one slot, so i is stepped back to test the
                // entry now at i; without this, the entry right after a removed one would be
                // skipped.
                filteredProfiles.remove(profile);
                i--;
            }
        }
        if (filteredProfiles.size() > 0) {
            return filteredProfiles.get(PlatformService.randomIntBelow(filteredProfiles.size()));
        }
        return null;
    }

    public static AIMessageProfile getProfile(String name) {
        if (profilesByName.containsKey(name)) {
            return profilesByName.get(name);
        }
        return null;
    }

    /**
     * Each top-level key of the JSON is a profile name and its value is the profile body. Both
     * collections are replaced before parsing, so an exception partway keeps the profiles read
     * before it and drops the rest.
     */
    public static void loadProfiles(JSONObject jsonObject) {
        profiles = new ArrayList<>();
        profilesByName = new DictionaryKeyValue<>();
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject(LoadResources.readText("jsonFiles/aiMessageProfiles.json"));
            }
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String name = (String)keys.next();
                AIMessageProfile profile = new AIMessageProfile(name, jsonObject.getJSONObject(name));
                profiles.add(profile);
                profilesByName.put(name, profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.print("");
    }

    public static void resetCounts() {
        for (int i = 0; i < profiles.size(); i++) {
            profiles.get(i).sentCount = 0;
        }
    }
}
