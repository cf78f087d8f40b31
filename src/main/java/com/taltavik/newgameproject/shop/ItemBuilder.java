package com.taltavik.newgameproject.shop;

/**
 * Builds the shooter's upgradable items. This version has none to build or to advance each frame.
 */
public class ItemBuilder {

    public static void initialize() {
    }

    public static void buildItems() {
    }

    public static void update() {
    }

    public static void resetStatics() {
    }
}
