package com.taltavik.platform.inputmapping;

/**
 * Keyboard layout of the shooter's actions; holds no state.
 */
public class KeyboardMapping {
    public static void deallocateStatic() {
    }
}
