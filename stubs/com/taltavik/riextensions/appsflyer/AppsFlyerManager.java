// Stand-in for the AppsFlyer attribution SDK: nothing is tracked.
package com.taltavik.riextensions.appsflyer;

public class AppsFlyerManager {
    public static AppsFlyerManager instance;

    public static AppsFlyerManager getInstance() {
        if (instance == null) {
            instance = new AppsFlyerManager();
        }
        return instance;
    }

    public static void setup() {
    }

    public static void onCreate() {
    }

    public void init() {
    }
}
