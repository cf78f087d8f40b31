/*
 * Keeps an enemy together with the bones a burn is anchored on and a burning flag. stopBurn only
 * clears the flag, while _deallocateClass also nulls both references.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.enemies.Enemy;

/**
 * Burning state of a non-human enemy, anchored on its bones.
 */
public class FireBurn {

    public Enemy enemy;
    public Array<Bone> bones;
    public boolean isBurning;

    /**
     * The flag starts false here, since the constructor only stores the two references.
     */
    public FireBurn(Enemy enemy, Array<Bone> bones) {
        this.enemy = enemy;
        this.bones = bones;
    }

    public void stopBurn() {
        isBurning = false;
    }

    public void _deallocateClass() {
        isBurning = false;
        enemy = null;
        bones = null;
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
