package com.taltavik.newgameproject.shop;

/**
 * Loot crate buttons of the shooter menu. This version shows no crate buttons.
 */
public class MenuLootCrateButtonManager {

    public static void onPointerReleased(int pointerId, int x, int y) {
    }

    public static void deallocate() {
    }

    public static void deallocateStatic() {
    }
}
