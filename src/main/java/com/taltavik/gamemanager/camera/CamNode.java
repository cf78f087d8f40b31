/*
 * Names a camera node and holds two Config records with the same fields, one for defaults and one
 * for the values in use. attachTo links a node to a parent.
 */
package com.taltavik.gamemanager.camera;

/**
 * A camera node of a PolygonMap with its default and current scroll settings.
 */
public class CamNode {
    public static String[] scrollFunctionNames = new String[]{"linear"};

    public String name = "";
    public Config defaultConfig = new Config();
    public Config currentConfig = new Config();
    public CamNode parent;

    public static class Config {
        public float offsetX;
        public float offsetY;
        public float lerp;
        public float scaleMax;
        public boolean trapPlayerX;
        public boolean trapPlayerY;
        public byte lockScrollX;
        public byte lockScrollY;
        public int scrollFunction;
    }

    /**
     * Only stores the link.
     */
    public void attachTo(CamNode parent) {
        this.parent = parent;
    }

    public static void deallocateStatic() {
    }
}
