package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Switches and console logging of the RI analytics agent; both are off unless turned on.
 */
public class RIAnalyticsDebug {

    /**
     * In debug mode events are built without the device fields.
     */
    public static boolean debugMode = false;
    public static boolean loggingEnabled = false;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void log(String message, String tag) {
        logWithLevel(message, tag, "Debug");
    }

    public static void logWithLevel(String message, String tag, String level) {
        if (loggingEnabled) {
            System.out.println(tag + ">> [" + level + "] " + message);
        }
    }
}
