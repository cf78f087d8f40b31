/*
 * Implements PlatformUtilities for the desktop, where most hooks do nothing. Storage calls go
 * through a libGDX Preferences store named by DesktopStub.appInfo's package name, and each write
 * is flushed at once. The other members answer from the desktop itself: network interfaces for
 * connectivity, stderr for error reports, the OS name, a decoded OGG stream for sound length and
 * the OS management bean for RAM. onResume advances GameGDX's start-up step.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.utils.Array;
import com.taltavik.DesktopStub;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The desktop platform: no notifications, store or native dialogs; preferences in libGDX
 * Preferences.
 */
public class DesktopPlatformUtilities implements PlatformUtilities {

    private Preferences preferences() {
        // Looked up by name on every call; libGDX's desktop backend keeps one Preferences object
        // per name, so these calls share pending changes.
        return Gdx.app.getPreferences(getPackageName());
    }

    /**
     * The desktop has nothing to wait for, so the start-up stage that waits here is let through.
     */
    @Override
    public void onResume() {
        if (GameGDX.initStep == 2) {
            GameGDX.initStep = 3;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void scheduleNotification(int delayMillis, String time) {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void resumeAudio() {
    }

    @Override
    public Object getPreference(String flag) {
        // Reads the whole store as a map and returns null for a missing key; values written by
        // putObject come back as strings.
        return preferences().get().get(flag);
    }

    @Override
    public void putObject(Object object, String name) {
        // String.valueOf turns a null object into the string "null".
        preferences().putString(name, String.valueOf(object)).flush();
    }

    @Override
    public void clearStorage() {
        preferences().clear();
        // The clear is flushed so the emptied store is also written to disk.
        preferences().flush();
    }

    @Override
    public void setStoredInt(int slot, int value) {
        // Slot 3 is stored under "slot3", which getStoredIntByName("slot3") reads back.
        preferences().putInteger("slot" + slot, value).flush();
    }

    @Override
    public int getStoredIntByName(String name) {
        // A missing key reads as 0.
        return preferences().getInteger(name);
    }

    /**
     * Connected when a network interface other than loopback is up.
     */
    @Override
    public boolean isConnected() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is printed and counted as not connected.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void release(Object mutex) {
        // The monitor must be held to call notifyAll, which wakes every thread waiting on mutex.
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }

    @Override
    public boolean submitErrorReports(String name, ArrayList reports, boolean onMainThread) {
        // Each report goes to stderr on its own line; onMainThread is not read, and the result is
        // always true.
        for (int i = 0; i < reports.size(); i++) {
            System.err.println(name + ": " + reports.get(i));
        }
        return true;
    }

    @Override
    public void flush() {
        preferences().flush();
    }

    @Override
    public String getDeviceName() {
        return System.getProperty("os.name");
    }

    @Override
    public void logError(String error, Throwable exception) {
        System.err.println(error);
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    @Override
    public String getPackageName() {
        return DesktopStub.appInfo.packageName;
    }

    @Override
    public Array getTouchEvents() {
        // A new empty array on each call.
        return new Array();
    }

    @Override
    public float getDensity() {
        return Gdx.graphics.getDensity();
    }

    @Override
    public String getAppName() {
        return DesktopStub.appInfo.appName;
    }

    @Override
    public void updateState() {
    }

    /**
     * The length in milliseconds of an OGG file, decoded whole.
     */
    @Override
    public int getSoundDuration(String fileName) throws IOException {
        OggInputStream in = new OggInputStream(Gdx.files.internal(fileName).read());
        byte[] buffer = new byte[4096];
        long bytes = 0;
        int n;
        // Decodes the whole file, counting the PCM bytes it yields until read returns 0 or less.
        while ((n = in.read(buffer)) > 0) {
            bytes += n;
        }
        in.close();
        // Bytes divided by (2 bytes per sample x channels x rate) gives the length: 176400 bytes
        // of 44100 Hz stereo is 1000 ms.
        return (int) (bytes * 1000 / (2L * in.getChannels() * in.getSampleRate()));
    }

    @Override
    public void rateApp() {
    }

    /**
     * The desktop has no text-input dialog (libGDX's desktop backend cancels every request), so
     * names stay as they are.
     */
    @Override
    public void showTextInput(int id, String title) {
    }

    @Override
    public void performAction() {
    }

    @Override
    public float getTotalRamInGB() {
        // Total physical memory in bytes over 1024^3, so 17179869184 bytes reads as 16.0.
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / (1024f * 1024f * 1024f);
    }
}
