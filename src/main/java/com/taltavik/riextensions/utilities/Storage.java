/*
 * Thin wrapper that sends every read, write and removal to Utility's preference helpers for the
 * synced preferences. None of the three methods checks the initialized flag, so they work whether
 * or not init has run.
 */
package com.taltavik.riextensions.utilities;

/**
 * The SDK's key/value store: the synced preferences (SharedPreferences on Android).
 */
public class Storage {
    public static boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static String getValue(String key, String defaultValue) {
        return Utility.getPreference(Utility.SYNCED_PREFS, key, defaultValue);
    }

    public static void saveValue(String key, String value) {
        Utility.savePreference(Utility.SYNCED_PREFS, key, value);
    }

    public static void removeValue(String key) {
        Utility.removePreference(Utility.SYNCED_PREFS, key);
    }
}
