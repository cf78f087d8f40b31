package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Map;

/**
 * The program's persistent key/value strings, kept across runs in the libGDX preferences
 * "com.taltavik.storage" (on desktop: ~/.prefs/com.taltavik.storage). Writes stay in memory and
 * mark the store dirty until save() writes them out.
 */
public class Storage {

    public static final String PREFERENCES_NAME = "com.taltavik.storage";

    public static Preferences preferences;
    public static boolean isDirty = false;

    private static Preferences prefs() {
        if (preferences == null) {
            preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
        }
        return preferences;
    }

    public static String getValue(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void saveValue(String key, String value) {
        prefs().putString(key, value);
        isDirty = true;
    }

    public static void remove(String key) {
        prefs().remove(key);
        isDirty = true;
    }

    public static Map<String, ?> getAll() {
        return prefs().get();
    }

    /** Writes the store out. */
    public static void save() {
        prefs().flush();
        isDirty = false;
    }

    public static void resetStatics() {
        preferences = null;
        isDirty = false;
    }
}
