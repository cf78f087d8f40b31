package com.taltavik.gamemanager;

/**
 * The parent entity of effects drawn above the GUI, such as VFX spawned over the board and HUD.
 */
public class AboveGUIEntitiy extends PlainEntity {
    public static AboveGUIEntitiy instance;
    public static boolean creating = false;

    public AboveGUIEntitiy() {
        ID = -2;
    }

    /**
     * While the instance is being built, its own Entity constructor asks for a parent and gets
     * null.
     */
    public static AboveGUIEntitiy getInstance() {
        if (instance == null && !creating) {
            creating = true;
            instance = new AboveGUIEntitiy();
            creating = false;
        }
        return instance;
    }
}
