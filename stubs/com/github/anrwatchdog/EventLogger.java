// Stand-in for RI's breadcrumb logger for ANR reports (not in anrwatchdog 1.4.0): records nothing here.
package com.github.anrwatchdog;

public final class EventLogger {

    public static void init() {
    }

    public static void log(String event) {
    }
}
