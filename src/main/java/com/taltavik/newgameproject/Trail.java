package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Trail effects of the shooter. No trail table is loaded in the running game
 * (trailJsonDataTable stays null) and no trail is created, so the factories return null.
 */
public class Trail extends Entity {

    public static DictionaryKeyValue<Integer, TrailJsonData> trailJsonDataTable;

    public static Trail createTrail(int state, int count, float x, float y, boolean flipH, float scale, Bone bone, Entity source) {
        return null;
    }

    public static Trail createSingleTrail(TrailJsonData data, float x, float y, boolean flipH, Bone bone, Entity source) {
        return null;
    }

    public static Trail createMultiTrail(TrailJsonData data, float x, float y, boolean flipH, Bone bone, Entity source) {
        return null;
    }

    /**
     * Trail states are the hashes of their names.
     */
    public static int getState(String name) {
        return PlatformService.hashString(name);
    }

    public void stopEmission() {
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int eventIndex, float atTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int eventIndex) {
    }

    @Override
    public void delayedUpdate() {
    }
}
