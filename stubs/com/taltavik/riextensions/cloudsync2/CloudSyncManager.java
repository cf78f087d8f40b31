// Stand-in for the cloud save SDK: cloud sync is off.
package com.taltavik.riextensions.cloudsync2;

public class CloudSyncManager {
    public static boolean isEnabled = false;

    public static void init() {
    }

    public static void onPause() {
    }
}
