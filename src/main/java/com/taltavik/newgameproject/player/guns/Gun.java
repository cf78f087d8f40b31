package com.taltavik.newgameproject.player.guns;

/**
 * A shooter weapon in the player's inventory: its item id and name, whether it is equipped and
 * its firing state.
 */
public class Gun {

    public int id;
    public String name;
    public boolean equipped;
    public int state;

    public void prepare() {
    }

    public void applyState(int state) {
        this.state = state;
    }

    public void deactivate() {
    }

    public void onSwitchTo(Gun next) {
    }

    public void onSwitchFrom(Gun previous) {
    }

    public void releaseResources() {
    }

    public static void deallocateStatic() {
    }

    public static void resetStatics() {
    }
}
