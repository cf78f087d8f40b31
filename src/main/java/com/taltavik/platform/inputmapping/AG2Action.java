package com.taltavik.platform.inputmapping;

/**
 * The shooter's player actions, sent as key codes.
 */
public class AG2Action {
    public static final int LEFT = 1001;
    public static final int RIGHT = 1002;
    public static final int UP = 1003;
    public static final int DOWN = 1004;
    public static final int SHOOT = 1005;
    public static final int JUMP = 1006;
    public static final int THROW = 1007;
    public static final int STOP_PLAYER = 1008;
    public static final int CHARGE_GUN = 1009;
}
