/*
 * Holds one static pool: createPool replaces it with an empty one, and deallocateStatic clears it
 * and then drops it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ObjectPool;

/**
 * Pool of LightningBolt effects, made on loading.
 */
public class lightningBoltPool {

    public static ObjectPool pool;

    public static void createPool() {
        pool = new ObjectPool();
    }

    public static void deallocateStatic() {
        if (pool != null) pool.clear();
        pool = null;
    }
}
