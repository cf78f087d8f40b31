/*
 * Lazily created holder that says where offer assets are stored: a dynamicIAP folder in libGDX
 * local storage. It also provides a console logger tagged <<DynamicIAP>>.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.badlogic.gdx.Gdx;

/**
 * Where the offers' downloaded assets are kept.
 */
public class DynamicIAPManager {
    public static DynamicIAPManager instance;

    public static DynamicIAPManager getInstance() {
        if (instance == null) {
            instance = new DynamicIAPManager();
        }
        return instance;
    }

    public String getStoragePath() {
        // Needs Gdx.files to be set up by the running libGDX backend before this is called.
        return Gdx.files.local("dynamicIAP").file().getAbsolutePath();
    }

    public static void log(String message) {
        System.out.println("<<DynamicIAP>> " + message);
    }
}
