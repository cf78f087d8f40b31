package com.taltavik.newgameproject.ludo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The weights of one AI profile (jsonFiles/aiProfiles/NAME.json). A weight is a number (or a
 * numeric string); a per-phase weight is an array, or a comma-separated string, with one value
 * per phase.
 */
public class AIMatrix {

    public JSONObject values;

    public AIMatrix(JSONObject values) {
        this.values = values;
    }

    /**
     * A missing or non-numeric weight gives 0.
     */
    public float getValue(String key) {
        Object value = values.opt(key);
        if (value instanceof JSONArray || (value instanceof String && ((String) value).contains(","))) {
            return getPhaseValue(key, 0);
        }
        return parse(value);
    }

    /**
     * A phase past the last value uses the last value; a single number applies to every phase.
     */
    public float getPhaseValue(String key, int phase) {
        Object value = values.opt(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array.length() == 0) return 0;
            return parse(array.opt(Math.max(0, Math.min(phase, array.length() - 1))));
        }
        if (value instanceof String && ((String) value).contains(",")) {
            String[] parts = ((String) value).split(",");
            return parse(parts[Math.max(0, Math.min(phase, parts.length - 1))]);
        }
        return parse(value);
    }

    private static float parse(Object value) {
        if (value instanceof Number) return ((Number) value).floatValue();
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
