package com.taltavik.newgameproject.screenanimation;

/**
 * Door transition of the shooter's reset screen.
 */
public class ScreenAnimImageDoor extends ScreenAnim {
}
