package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.PlainEntity;

/**
 * Plane entity of the shooter's air strike gadget.
 */
public class AirStrikePlane extends PlainEntity {

    public Player player;

    public AirStrikePlane(Player player) {
        this.player = player;
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
