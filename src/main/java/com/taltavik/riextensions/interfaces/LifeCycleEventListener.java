package com.taltavik.riextensions.interfaces;

/**
 * Told of the activity's life-cycle events; data is the activity or intent of the event.
 */
public interface LifeCycleEventListener {
    void onActivityResult(int requestCode, int resultCode, Object data);

    void onBackKey(Object data);

    void onExit(Object data);

    void onFocusChanged(boolean hasFocus, String activityName);

    void onPause(Object data);

    void onResume(Object data);

    void onStart();

    void onStop();
}
