package com.taltavik.platform;

/**
 * A 3D model drawn in the 3D pass; no game content uses one.
 */
public class Model3D {
    public static void deallocateStatic() {
    }
}
