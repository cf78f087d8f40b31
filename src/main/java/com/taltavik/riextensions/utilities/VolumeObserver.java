/*
 * Reports changes in the music-stream volume to analytics. init() builds one shared observer on a
 * main-looper handler and registers it for the system settings URI and everything below it. Each
 * onChange then reads the music volume and logs an event only when it differs from the last value
 * seen.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Watches the media volume on Android and logs each change as "ri_volume_changed".
 */
public class VolumeObserver extends ContentObserver {
    /**
     * Set once by init(). A non-null value makes later init() calls return without registering
     * again.
     */
    public static VolumeObserver instance;

    public AudioManager audioManager;
    /**
     * The music volume last reported. The constructor seeds it, so the first logged change starts
     * from the level at registration.
     */
    public int lastVolume;

    public VolumeObserver(Handler handler, AudioManager audioManager) {
        super(handler);
        this.audioManager = audioManager;
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void init() {
        Context context = (Context) ExtensionManager.activity;
        if (context == null || instance != null) {
            return;
        }
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        instance = new VolumeObserver(new Handler(Looper.getMainLooper()), manager);
        // Passing true also delivers changes to URIs under the settings URI, so any settings
        // change reaches onChange, not only volume changes.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, instance);
    }

    @Override
    public void onChange(boolean selfChange) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Settings changes that leave the level unchanged log nothing.
        if (volume == lastVolume) {
            return;
        }
        DictionaryKeyValue values = new DictionaryKeyValue();
        values.put("from", lastVolume);
        values.put("to", volume);
        values.put("max", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Stored before logging, so the next change is measured from here: going from 5 to 7 logs
        // from 5, to 7 and max, then keeps 7.
        lastVolume = volume;
        AnalyticsManager.logEvent("ri_volume_changed", values, false);
    }
}
