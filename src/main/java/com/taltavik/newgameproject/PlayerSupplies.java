package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;

/**
 * Supplies carried into a shooter level. None are stored, so nothing is applied.
 */
public class PlayerSupplies {

    public static void loadSupplies() {
    }

    public static void applySupplies(Player player) {
    }

    public static void deallocate() {
    }
}
