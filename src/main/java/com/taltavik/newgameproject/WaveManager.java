/*
 * Gives WaveManager static hooks for linking waves and game objects by name and for static setup
 * and teardown; every one of them returns without doing anything.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.gamemanager.PlainEntity;

/**
 * Runs the waves of a shooter map; see Wave.
 */
public class WaveManager extends PlainEntity {

    public static void linkWaves(DictionaryKeyValue<String, Wave> waves) {
    }

    public static void linkGameObjects(DictionaryKeyValue<String, GameObject> gameObjects) {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
