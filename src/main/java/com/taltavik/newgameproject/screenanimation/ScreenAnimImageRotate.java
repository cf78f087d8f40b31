package com.taltavik.newgameproject.screenanimation;

/**
 * Rotating-image screen transition of the shooter; nothing of it is kept between runs.
 */
public class ScreenAnimImageRotate {

    public static void deallocateStatic() {
    }
}
