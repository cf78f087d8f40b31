package com.taltavik.gamemanager.sound;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A PolygonMap node naming the music of its map.
 */
public class MusicNode extends PlainEntity {
    public String musicPath;

    public MusicNode(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    public void playMusic() {
    }
}
