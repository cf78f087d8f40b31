/*
 * Plays effects for one enemy at a fixed bone. playBlast hashes the event name into an effect id
 * and passes it to VFX.createVFX with the bone's world position, the constant 1 and the enemy.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.PlatformService;

/**
 * Blasts an enemy plays at its "formation" bone when an animation event names one.
 */
public class FormationBlasts {

    public Bone bone;
    public SkeletonResources resources;
    public Enemy enemy;

    public FormationBlasts(Bone bone, SkeletonResources resources, Enemy enemy) {
        this.bone = bone;
        this.resources = resources;
        this.enemy = enemy;
    }

    public void playBlast(String name) {
        // The bone's world position is read at call time, so the blast follows the bone's current
        // pose; bone must not be null.
        VFX.createVFX(PlatformService.hashString(name), bone.getWorldX(), bone.getWorldY(), 1, enemy);
    }

    public void update() {
    }
}
