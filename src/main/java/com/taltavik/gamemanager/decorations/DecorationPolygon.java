/*
 * A PlainEntity whose faces are its meshes array, empty until filled, and whose bounds array comes
 * straight from the map info.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A textured polygon placed in a PolygonMap.
 */
public class DecorationPolygon extends PlainEntity {
    public float[] bounds;
    public float boundsLeft, boundsRight, boundsTop, boundsBottom;
    public boolean ignoreParallaxX, ignoreParallaxY;
    public float parallaxFactor;
    /**
     * Rotation is kept as cosine and sine, and the defaults 1 and 0 mean no rotation.
     */
    public float cosRotation = 1, sinRotation;
    public PolygonFace[] meshes = new PolygonFace[0];

    public DecorationPolygon(EntityMapInfo mapInfo) {
        super(mapInfo);
        // The array is shared with mapInfo, not copied.
        bounds = mapInfo.bounds;
    }

    @Override
    public PolygonFace[] getFaces() {
        return meshes;
    }
    public static void initializeAll() {
    }
}
