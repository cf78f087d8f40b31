package com.taltavik.newgameproject.menu.viewCharacterSelect;

/**
 * Gun and gadget selection of the shooter; nothing of it is kept between runs.
 */
public class ViewGunAndGadgetSelect {

    public static void resetStatics() {
    }

    public static void deallocateStatic() {
    }
}
