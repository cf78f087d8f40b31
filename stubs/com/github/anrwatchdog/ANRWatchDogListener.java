// Stand-in for the listener that RI's ANR-WatchDog integration reports to (not in anrwatchdog 1.4.0).
package com.github.anrwatchdog;

public interface ANRWatchDogListener {
    /** The main thread was blocked past the ANR timeout. */
    void onAppNotResponding(ANRError error);

    /** The main thread has been blocked for duration ms, reported once before the ANR timeout. */
    void onAnrIntercepted(long duration);
}
