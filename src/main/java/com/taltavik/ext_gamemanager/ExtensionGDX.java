package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.DesktopStub;
import com.taltavik.riextensions.initializers.InitProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's hooks into the engine, called every frame and on input. The extension shows no
 * screen of its own here, so nothing is drawn, no input is consumed and updates are never held
 * back.
 */
public class ExtensionGDX {
    public static ExtensionGDX instance;
    public static GameClientInterface gameClientInterface;
    public static PlatformInfoProvider platformInterface;
    /**
     * Id of the render thread, as passed to update; -1 until the first frame.
     */
    public static long mainThreadId = -1;

    /**
     * Inset, in game units, by which "+offset" screen positions are pulled toward the centre.
     */
    public float offset;
    public boolean testDevice;

    /**
     * Builds the instance and takes the platform's info provider. On the desktop, where no
     * Android activity starts the SDK, this also sends the start-up backend request, whose
     * result (or failure) reaches RemoteConfigManager's listeners.
     */
    public static void init() {
        instance = new ExtensionGDX();
        if (platformInterface == null) {
            platformInterface = InitProvider.getPlatformInfo();
        }
        if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop) {
            DesktopStub.sendBackendRequest();
        }
    }

    /**
     * Parameters the game adds to every backend request.
     */
    public static Map getExtensionParameters() {
        Map params = new HashMap();
        if (gameClientInterface != null) {
            params.putAll(gameClientInterface.getExtraParameters());
        }
        return params;
    }

    public static void update(long threadId) {
        mainThreadId = threadId;
    }

    public static void paintGUI(PolygonSpriteBatch batch) {
    }

    public static boolean isBlockingUpdate() {
        return false;
    }

    public static boolean pointerPressed(int index, int x, int y) {
        return false;
    }

    public static boolean pointerReleased(int index, int x, int y) {
        return false;
    }

    public static boolean keyPressed(int keyCode) {
        return false;
    }

    public static boolean keyReleased(int keyCode) {
        return false;
    }

    public static boolean onBackKey() {
        return false;
    }

    public float getOffset() {
        return offset;
    }

    public void setTestDevice(boolean testDevice) {
        this.testDevice = testDevice;
    }
}
