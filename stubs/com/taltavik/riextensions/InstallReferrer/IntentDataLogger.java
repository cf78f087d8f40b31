// Stand-in for the install referrer's intent logging: nothing is logged.
package com.taltavik.riextensions.InstallReferrer;

public class IntentDataLogger {
    public static void log() {
    }
}
