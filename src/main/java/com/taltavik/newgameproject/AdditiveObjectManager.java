package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.gamemanager.PlainEntity;

/**
 * Holder entity the shooter map places around the player for additive effects. Instances are
 * listed in instances; instance is the latest one, and a standing one before any map makes one.
 */
public class AdditiveObjectManager extends PlainEntity {

    public static ArrayList<AdditiveObjectManager> instances = new ArrayList<AdditiveObjectManager>();
    public static AdditiveObjectManager instance = new AdditiveObjectManager();

    public AdditiveObjectManager() {
    }

    public AdditiveObjectManager(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        instances.add(this);
        instance = this;
    }

    public void reset() {
    }

    public static void _initStatic() {
        instances = new ArrayList<AdditiveObjectManager>();
    }
}
