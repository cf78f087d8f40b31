/*
 * Called when a state number is set, with its loop settings.
 */
package com.taltavik.gamemanager;

public interface SetStateListener {
    void onStateSet(int state, boolean loop, int loopCount);
}
