package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * An input device a player can be seated with: a game controller or the keyboard.
 */
public class InputDevice {

    public Controller controller;
    public boolean isKeyboard;

    public InputDevice(Controller controller) {
        this.controller = controller;
    }

    public InputDevice(boolean isKeyboard) {
        this.isKeyboard = isKeyboard;
    }

    @Override
    public String toString() {
        return isKeyboard ? "Keyboard" : controller.getName();
    }
}
