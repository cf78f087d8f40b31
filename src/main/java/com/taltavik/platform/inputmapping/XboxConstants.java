package com.taltavik.platform.inputmapping;

/**
 * Xbox controller button codes (SDL order).
 */
public class XboxConstants {
    public static final int BUTTON_A = 0;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;
}
