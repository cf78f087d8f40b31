package com.taltavik.newgameproject.screens;

/**
 * A gameplay tip shown while loading. This version shows none.
 */
public class TipMessage {

    public void deallocate() {
    }
}
