package com.taltavik.platform.inputmapping;

/**
 * The shooter's player actions.
 */
public enum AG2Action {
    LEFT,
    RIGHT,
    UP,
    DOWN,
    SHOOT,
    JUMP,
    THROW,
    STOP_PLAYER,
    CHARGE_GUN
}
