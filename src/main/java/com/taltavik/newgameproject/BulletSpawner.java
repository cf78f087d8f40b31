package com.taltavik.newgameproject;

import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.gamemanager.PlainEntity;

/**
 * Map entity that fires bullets or a laser once activated by an animation event.
 */
public class BulletSpawner extends PlainEntity {

    public LaserBeam laserBeam;
    public boolean active;

    public void activate() {
        active = true;
    }

    public static void stopAll() {
    }
}
