/*
 * Holds one AI chat profile read from JSON: per-event message lists with their chance of firing, a
 * response chance, a silent-interval range and per-tag send caps. The constructor loads seven
 * event sections through loadMessageType, then the silent interval and the caps. getMessage later
 * rolls against a section's chance, and pickRandomMessage draws one line from that section.
 * sentCount is shared state that callers compare with the caps through hasReachedMaxCount.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIMessageProfile {

    /**
     * Maps each event type to its ArrayList of message strings. It is filled together with
     * probabilities, so a type is in both maps or in neither.
     */
    public DictionaryKeyValue messagesByType;
    /**
     * Maps each event type to its parsed probability; hasMessages treats presence here as the test
     * for a loaded type.
     */
    public DictionaryKeyValue probabilities;
    public RandomRange silentInterval;
    public int responseProbability;
    /**
     * Holds only keys 2, 4, 5 and 6, each mapped to the cap read from the same-named string in the
     * maxCounts section.
     */
    public DictionaryKeyValue maxCounts;
    public String profileName;
    public int sentCount;

    public AIMessageProfile(String name, JSONObject json) throws JSONException {
        this.profileName = name;
        this.messagesByType = new DictionaryKeyValue();
        this.probabilities = new DictionaryKeyValue();
        this.maxCounts = new DictionaryKeyValue();

        // Unlike the event sections, a missing or non-numeric responseProbability throws out of
        // the constructor.
        this.responseProbability = Integer.parseInt(json.getString("responseProbability"));

        loadMessageType("slow", json);
        loadMessageType("kill", json);
        loadMessageType("death", json);
        loadMessageType("enter", json);
        loadMessageType("unsafe", json);
        loadMessageType("winning", json);
        loadMessageType("silent", json);
        // The interval is a "low-high" string split on the hyphen, so "5-12" gives RandomRange(5,
        // 12); a value without a hyphen makes nums[1] throw ArrayIndexOutOfBoundsException.
        String intervalData = json.getJSONObject("silent").getString("interval");
        String[] nums = intervalData.split("-");
        silentInterval = new RandomRange(Integer.parseInt(nums[0]), Integer.parseInt(nums[1]));

        JSONObject maxCountData = json.getJSONObject("maxCounts");
        maxCounts.put(2, Integer.valueOf(maxCountData.getString("2")));
        maxCounts.put(4, Integer.valueOf(maxCountData.getString("4")));
        maxCounts.put(5, Integer.valueOf(maxCountData.getString("5")));
        maxCounts.put(6, Integer.valueOf(maxCountData.getString("6")));
    }

    public String getMessage(String type) {
        // Returns null without rolling when TemplateMessage.pendingCount is two or more.
        if (TemplateMessage.pendingCount >= 2) {
            return null;
        }
        int probability = getProbability(type);
        // A message is picked only when the draw from randomIntInRange(0, 101) is below the type's
        // probability, so a probability of 0 fails against any draw of 0 or more.
        if (PlatformService.randomIntInRange(0, 101) < probability) {
            return pickRandomMessage(type);
        }
        return null;
    }

    /**
     * The type must have loaded. For an absent type the cast unboxes null and throws
     * NullPointerException, so callers can check hasMessages first.
     */
    public int getProbability(String type) {
        return (Integer) probabilities.get(type);
    }

    /**
     * Returns null when the list is empty, and also when the type has no list, because the
     * resulting exception is caught and printed.
     */
    public final String pickRandomMessage(String type) {
        try {
            ArrayList<String> messages = (ArrayList<String>) messagesByType.get(type);
            if (messages.size() > 0) {
                return messages.get(PlatformService.randomIntInRange(0, messages.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getSilentInterval() {
        return silentInterval.nextValue();
    }

    public int getResponseProbability() {
        return responseProbability;
    }

    public boolean hasMessages(String type) {
        return probabilities.get(type) != null;
    }

    public boolean hasReachedMaxCount(int tag) {
        // The tag must be 2, 4, 5 or 6; any other tag has no cap and the unboxing throws.
        return sentCount >= ((Integer)maxCounts.get(tag)).intValue();
    }

    /**
     * Parses the probability and every message before storing either. A malformed section is
     * therefore printed and skipped, leaving the type out of both maps rather than half-loaded.
     */
    public void loadMessageType(String type, JSONObject parentJson) {
        try {
            JSONObject json = parentJson.getJSONObject(type);
            int probability = Integer.parseInt(json.getString("probability"));
            JSONArray messagesArray = json.getJSONArray("messages");
            ArrayList<String> messages = new ArrayList<>();
            for (int i = 0; i < messagesArray.length(); i++) {
                messages.add(messagesArray.getString(i));
            }
            probabilities.put(type, probability);
            messagesByType.put(type, messages);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
