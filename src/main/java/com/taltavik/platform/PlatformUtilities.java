/*
 * Methods the game's platform layer implements, reached through
 * GameGDX.instance.platformUtilities. In this document, PlatformService calls getDensity,
 * logError, setStoredInt, clearStorage and getDeviceName.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

public interface PlatformUtilities {
    void onResume();

    void onPause();


    void onDestroy();

    void scheduleNotification(int delayMillis, String time);

    void pauseAudio();

    void resumeAudio();

    Object getPreference(String flag);

    void putObject(Object object, String name);

    void clearStorage();

    void setStoredInt(int slot, int value);

    int getStoredIntByName(String name);

    boolean isConnected();

    void release(Object mutex);

    boolean submitErrorReports(String name, ArrayList reports, boolean onMainThread);

    void flush();
    String getDeviceName();

    void logError(String error, Throwable exception);

    String getPackageName();

    Array getTouchEvents();

    /**
     * PlatformService.isLowEndDevice treats any value of 3 or less as low-end.
     */
    float getDensity();

    String getAppName();

    void updateState();

    int getSoundDuration(String fileName) throws java.io.IOException;

    void rateApp();

    void showTextInput(int id, String title);

    void performAction();

    float getTotalRamInGB();
}
