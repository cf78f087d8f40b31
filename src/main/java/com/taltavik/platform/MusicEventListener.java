/*
 * Single callback, told when the current music has ended.
 */
package com.taltavik.platform;

public interface MusicEventListener {
    void onMusicEnd();
}
