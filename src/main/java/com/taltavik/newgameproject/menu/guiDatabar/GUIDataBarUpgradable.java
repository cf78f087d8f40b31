package com.taltavik.newgameproject.menu.guiDatabar;

/**
 * Upgrade level bar of an item on a shooter GUI map.
 */
public class GUIDataBarUpgradable {

    public void _deallocateClass() {
    }
}
