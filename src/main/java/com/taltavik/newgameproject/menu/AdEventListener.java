/*
 * Callbacks for an ad's loading, failure, showing and closing.
 */
package com.taltavik.newgameproject.menu;

public interface AdEventListener {
    void onAdLoaded();
    void onAdFailed();
    void onAdShown();
    void onAdClosed();
}
