package com.taltavik.newgameproject.shop;

/**
 * Screen of the crate view where loot cards are turned over.
 */
public class OpenCardScreen {

    public ViewOpenCrate view;

    public OpenCardScreen(ViewOpenCrate view) {
        this.view = view;
    }
}
