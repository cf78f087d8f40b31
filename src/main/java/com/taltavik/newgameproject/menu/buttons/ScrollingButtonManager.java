package com.taltavik.newgameproject.menu.buttons;

/**
 * Scrolling rows of item buttons in the shooter shop.
 */
public class ScrollingButtonManager {

    /**
     * Redraws the button of the item after its state changed.
     */
    public void refreshItem(String itemId) {
    }

    public static void resetStatics() {
    }

    public static void deallocateStatic() {
    }
}
