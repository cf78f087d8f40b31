package com.taltavik.riextensions.interfaces;

/**
 * Told the result of an audio focus request (an AudioManager.AUDIOFOCUS_REQUEST_* value).
 */
public interface AudioFocusListener {
    void onAudioFocusResult(int result);
}
