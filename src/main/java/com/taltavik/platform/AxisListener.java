/*
 * Callback for a game controller axis moving to a new value.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

public interface AxisListener {
    void axisMoved(Controller controller, int axisCode, float value);
}
