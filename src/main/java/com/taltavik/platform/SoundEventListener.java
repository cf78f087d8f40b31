/*
 * Single callback, told when a sound has finished playing.
 */
package com.taltavik.platform;

public interface SoundEventListener {
    void onSoundComplete();
}
