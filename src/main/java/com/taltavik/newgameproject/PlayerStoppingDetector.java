/*
 * Shows a DirectionPointer when the camera has stayed in nearly the same place for a while. update
 * runs only while the camera is enabled and unlocked; updateState watches for the camera movement
 * state entering or leaving 1, stopping stopTimer and hiding the pointer on entry, and saving the
 * camera X and starting the timer on exit. trackStop advances the timer, scaled by
 * ViewGameplay.timeScale, while the camera stays within 1000 units of the saved X. When the timer
 * fires it shows the pointer and takes a new baseline; moving 1000 or more also resets the
 * baseline.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStoppingDetector {
    public boolean wasStopped = false;
    public Timer stopTimer = new Timer(10);
    public DirectionPointer pointer;
    public float lastCameraX;

    public void update() {
        if (CameraController.isLocked()|| !CameraController.isEnabled()) return;
        updateState();
        trackStop();
    }

    public final void updateState() {
        boolean isStopped = CameraController.getInstance().movement.state == 1;

        if (wasStopped && !isStopped) {
            onMoving();
        }
        else if (!wasStopped && isStopped){
            onStopped();
        }
        wasStopped = isStopped;
    }

    public final void trackStop() {
        if (Math.abs(CameraController.getPosX() - lastCameraX) < 1000) {
            if (stopTimer.update(ViewGameplay.timeScale)) {
                showPointer();
                saveCameraX();
            }
        } else {
            saveCameraX();
        }
    }

    public final void onStopped() {
        stopTimer.stop();
        if (pointer != null) {
            pointer.hide();
        }
    }

    public final void onMoving() {
        saveCameraX();
        stopTimer.start();
    }

    public final void saveCameraX() {
        lastCameraX = CameraController.getPosX();
    }

    public final void showPointer() {
        if (pointer == null) {
            pointer = new DirectionPointer(CameraController.getPosX(), CameraController.getPosY(), ViewGameplay.playerQuery.getPlayer());
            PolygonMap.getInstance().addEntity(pointer);
        } else if (!pointer.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            // An existing pointer that is outside PolygonMap.paintRect is moved back to the camera
            // position before being shown.
            pointer.position.set(CameraController.getPosX(), CameraController.getPosY());
        }

        if (!pointer.isShowing()) {
            pointer.show();
        }
    }
}
