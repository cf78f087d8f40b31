/*
 * Keyboard and controller events both end as key codes passed to GameManager, always with 0 as the
 * second argument. keyPressed and keyReleased keep the held array current, and update repeats
 * handleKeyHeld for each held code in ascending code order. Controller buttons go through toKey.
 * The stick axes go through moveStick, which keeps one made-up key per axis, so a change of
 * direction releases the old key before it presses the new one.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.screens.InputDevice;

/**
 * Turns keyboard keys and controller input into GameManager's key calls. Keys pass through with
 * their libGDX key codes; controller buttons and the left stick become the keys they stand for
 * (A: Enter, B and Back: the back key 131, d-pad and stick: arrows). Keys held down get a
 * handleKeyHeld call every logic step.
 */
public class UserToInputMapper {
    public static final int BACK_KEY = 131;
    public static final float STICK_DEAD_ZONE = 0.5f;

    public GameManager gameManager;
    public InputDevice[] devices;
    /**
     * Indexed by key code. Codes outside 0..255 still reach GameManager but are never repeated by
     * update.
     */
    public boolean[] held = new boolean[256];
    /**
     * The arrow key the left stick's X axis is holding down, or -1 while the stick is inside the
     * dead zone. stickKeyY does the same for the Y axis.
     */
    public int stickKeyX = -1;
    public int stickKeyY = -1;

    public UserToInputMapper(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    public void setDevices(InputDevice[] devices) {
        this.devices = devices;
    }

    public void keyPressed(int keyCode) {
        if (keyCode >= 0 && keyCode < held.length) held[keyCode] = true;
        gameManager.handleKeyPressed(keyCode, 0);
    }

    public void keyReleased(int keyCode) {
        if (keyCode >= 0 && keyCode < held.length) held[keyCode] = false;
        gameManager.handleKeyReleased(keyCode, 0);
    }

    public void update() {
        for (int i = 0; i < held.length; i++) {
            if (held[i]) gameManager.handleKeyHeld(i, 0);
        }
    }

    public int toKey(Controller controller, int buttonCode) {
        ControllerMapping mapping = controller.getMapping();
        if (buttonCode == mapping.buttonA) return Input.Keys.ENTER;
        // B and Back both map to BACK_KEY. A button that matches none of the checks gives -1, and
        // the button handlers drop it.
        if (buttonCode == mapping.buttonB || buttonCode == mapping.buttonBack) return BACK_KEY;
        if (buttonCode == mapping.buttonDpadUp) return Input.Keys.UP;
        if (buttonCode == mapping.buttonDpadDown) return Input.Keys.DOWN;
        if (buttonCode == mapping.buttonDpadLeft) return Input.Keys.LEFT;
        if (buttonCode == mapping.buttonDpadRight) return Input.Keys.RIGHT;
        return -1;
    }

    public void buttonPressed(Controller controller, int buttonCode) {
        int key = toKey(controller, buttonCode);
        if (key != -1) keyPressed(key);
    }

    public void buttonReleased(Controller controller, int buttonCode) {
        int key = toKey(controller, buttonCode);
        if (key != -1) keyReleased(key);
    }

    public void axisMoved(Controller controller, int axisCode, float value) {
        ControllerMapping mapping = controller.getMapping();
        if (axisCode == mapping.axisLeftX) {
            stickKeyX = moveStick(stickKeyX, value, Input.Keys.LEFT, Input.Keys.RIGHT);
        } else if (axisCode == mapping.axisLeftY) {
            stickKeyY = moveStick(stickKeyY, value, Input.Keys.UP, Input.Keys.DOWN);
        }
    }

    private int moveStick(int current, float value, int negativeKey, int positiveKey) {
        // Example: a value of -0.7 gives the negative key and 0.3 gives -1. Exactly 0.5 also gives
        // -1, because the comparison is strict.
        int key = value < -STICK_DEAD_ZONE ? negativeKey : value > STICK_DEAD_ZONE ? positiveKey : -1;
        // Moving the stick straight from left to right releases LEFT and presses RIGHT in the same
        // call. If the key is unchanged nothing is sent, so small movements on one side do not
        // repeat presses.
        if (key != current) {
            if (current != -1) keyReleased(current);
            if (key != -1) keyPressed(key);
        }
        return key;
    }
}
