// Stand-in for the ad network SDK: told whether an ad blocker stops the ad domains.
package com.taltavik.riextensions.admanager;

public interface AdBlockerStatusListener {
    void onAdBlockerStatus(boolean isAdBlocked);
}
