/*
 * Holds three static input switches that any caller may read or set. initialize sets enabled as
 * given and clears both locked and menu mode, while each setter changes only its own switch.
 */
package com.taltavik.platform.inputmapping;

/**
 * Game-side input switches of the shooter: enabled, locked and menu mode.
 */
public class InputToGameMapper {
    public static boolean enabled = true;
    public static boolean locked = false;
    public static boolean menuMode = false;

    public static void initialize(boolean enable) {
        enabled = enable;
        locked = false;
        menuMode = false;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static void setMenuMode(boolean value) {
        menuMode = value;
    }
}
