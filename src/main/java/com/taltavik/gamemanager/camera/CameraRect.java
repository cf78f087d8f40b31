package com.taltavik.gamemanager.camera;

/**
 * A rectangle of a PolygonMap that the camera keeps inside.
 */
public class CameraRect {
    public float left;
    public float right;
    public float top;
    public float bottom;
}
