package com.taltavik.newgameproject.menu.buttons;

/**
 * Category tab of the shooter shop; nothing of it is kept between runs.
 */
public class ShopCategoriesButton {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
