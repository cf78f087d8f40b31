package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A wave of the shooter's maps. Waves are only made by the shooter's entity creator, which makes
 * none, so there is nothing to link.
 */
public class Wave extends PlainEntity {

    public static void linkGameObjects(DictionaryKeyValue<String, GameObject> gameObjects) {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
