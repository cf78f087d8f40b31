package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.PlainEntity;

/**
 * Trail effects of the shooter. No trail table is loaded in the running game
 * (trailJsonDataTable stays null) and no trail is created, so the factories return null.
 */
public class Trail extends PlainEntity {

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
}
