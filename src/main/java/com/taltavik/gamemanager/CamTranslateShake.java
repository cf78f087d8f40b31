package com.taltavik.gamemanager;

/**
 * A camera shake that moves the world camera by an offset while active.
 */
public class CamTranslateShake {
    public static boolean active = false;
    public static float offsetX = 0;
    public static float offsetY = 0;
}
