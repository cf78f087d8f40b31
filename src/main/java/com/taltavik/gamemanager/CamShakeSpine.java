package com.taltavik.gamemanager;

/**
 * A camera shake driven by a Spine animation; active while it plays.
 */
public class CamShakeSpine {
    public static boolean active = false;
}
