/*
 * Starts the desktop build. Gdx.files is set by hand because the Lwjgl3Application that normally
 * sets it is built only at the end, after DesktopStub.loadAppInfo has supplied the window title.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;

/**
 * The desktop start; run with src/main/assets as the working directory.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Gdx.files = new Lwjgl3Files();
        DesktopStub.loadAppInfo();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(DesktopStub.appInfo.appName);
        // The window is 720 pixels wide and 1280 tall, a portrait window.
        config.setWindowedMode(720, 1280);
        // This constructor runs the game loop and returns only after the window closes.
        new Lwjgl3Application(new GameGDX(new DesktopPlatformUtilities()), config);
        // Ends the JVM once the loop is over, even if other threads are still running.
        System.exit(0);
    }
}
