package com.taltavik.newgameproject.menu.multiStateButtons;

/**
 * Equip button of the shooter armory; nothing of it is kept between runs.
 */
public class EquipButton {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
