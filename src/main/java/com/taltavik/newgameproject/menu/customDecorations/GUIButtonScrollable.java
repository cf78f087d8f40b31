package com.taltavik.newgameproject.menu.customDecorations;

/**
 * Button in a scrolling row of a shooter GUI map.
 */
public class GUIButtonScrollable {

    public void _deallocateClass() {
    }

    public static void _deallocateStatic() {
    }
}
