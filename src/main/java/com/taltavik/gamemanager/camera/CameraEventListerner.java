/*
 * Interface for a single callback that fires when the camera changes.
 */
package com.taltavik.gamemanager.camera;

public interface CameraEventListerner {
    void onCameraChanged();
}
