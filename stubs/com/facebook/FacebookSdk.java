// Stand-in for the Facebook SDK settings: accepts them and contacts nobody.
package com.facebook;

public final class FacebookSdk {

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
