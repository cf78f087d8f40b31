package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.decorations.SkeletonResources;

/**
 * Store product button in the shooter shop's scrolling rows; the skeleton is shared by all of them.
 */
public class IAPGUIButtonScrollable {

    public static SkeletonResources cachedResources;

    public static void _initStatic() {
        cachedResources = null;
    }

    public static void _deallocateStatic() {
        cachedResources = null;
    }
}
