package com.taltavik.newgameproject.player;

/**
 * Builds the contents of the shooter's rare loot crates. The running game defines no crate
 * contents, so there is nothing to load.
 */
public class RareLootCrateBuilder {

    public static void initialize() {
    }

    public static void loadRareCrates() {
    }

    public static void deallocateStatic() {
    }

    public static void resetStatics() {
    }
}
