package com.taltavik.gamemanager.sound;

/**
 * A PolygonMap node naming the music of its map.
 */
public class MusicNode {
    public String musicPath;

    public void playMusic() {
    }
}
