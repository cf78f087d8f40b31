/*
 * Receives callbacks when an animated GUI object is pressed or disabled.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObjectAnimated;

public interface GUIObjectEventListener {
    void onGUIObjectPressed(GUIObjectAnimated object);

    void onGUIObjectDisabled(GUIObjectAnimated object);
}
