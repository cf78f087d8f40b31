package com.taltavik.gamemanager;

/**
 * The "no parent" entity (ID -1) that parentless entities point at.
 */
public class InvalidEntity extends PlainEntity {
    public static InvalidEntity instance;
    public static boolean creating = false;

    public InvalidEntity() {
        ID = -1;
    }

    /**
     * While the instance is being built, its own Entity constructor asks for a parent and gets
     * null.
     */
    public static InvalidEntity getInstance() {
        if (instance == null && !creating) {
            creating = true;
            instance = new InvalidEntity();
            creating = false;
        }
        return instance;
    }

    public static void _deallocateStatic() {
        instance = null;
    }
}
