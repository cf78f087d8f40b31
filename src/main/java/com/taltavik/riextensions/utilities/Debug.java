package com.taltavik.riextensions.utilities;

/** The SDK's console log; messages show only while {@link #enabled}. */
public class Debug {

    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            System.out.println(message);
        }
    }

    public static void logError(String message) {
        System.err.println(message);
    }
}
