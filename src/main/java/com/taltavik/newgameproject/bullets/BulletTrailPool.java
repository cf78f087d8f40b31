/*
 * Holds one static pool: createPool replaces it with an empty one, and deallocateStatic clears it
 * and then drops it.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.ObjectPool;

/**
 * Pool of bullet trails, made on loading.
 */
public class BulletTrailPool {

    public static ObjectPool pool;

    public static void createPool() {
        pool = new ObjectPool();
    }

    public static void deallocateStatic() {
        if (pool != null) pool.clear();
        pool = null;
    }
}
