package com.taltavik.newgameproject.player;

/**
 * Builds the contents of the shooter's common loot crates. The running game defines no crate
 * contents, so there is nothing to load.
 */
public class CommonLootCrateBuilder {

    public static void initialize() {
    }

    public static void loadCommonCrates() {
    }

    public static void deallocateStatic() {
    }

    public static void resetStatics() {
    }
}
