package com.taltavik.riextensions.pushmessage.scheduledNotifications;

/**
 * Told when a background task has finished, whether it succeeded or not.
 */
public interface TaskCompletionListener {
    void onComplete();
}
