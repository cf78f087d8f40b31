package com.taltavik.gamemanager;

/**
 * A face of an entity's polygon.
 */
public class PolygonFace {
    public float[] vertices = new float[0];
}
