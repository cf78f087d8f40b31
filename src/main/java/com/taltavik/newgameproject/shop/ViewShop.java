package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Shop view of the shooter (ids 515, 517, 518, 519). Nothing in this version opens it.
 */
public class ViewShop extends PlainGameView {

    public ViewShop(int viewId) {
        this.viewId = viewId;
    }

    public static void deallocateStatic() {
    }
}
