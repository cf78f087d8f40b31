package com.taltavik.newgameproject.ludo;

/**
 * The colour of each seat, in seat order from seat 1, with the token skin drawn for it.
 */
public enum LudoColour {
    red("red"), green("green"), yellow("yellow"), blue("blue"), purple("purple"), orange("orange");

    /** Name of the token attachment; its ring is skinName + "_ring". */
    public final String skinName;

    LudoColour(String skinName) {
        this.skinName = skinName;
    }

    /**
     * The colour of a seat numbered from 1.
     */
    public static LudoColour getColour(int seat) {
        LudoColour[] colours = values();
        return colours[(seat - 1) % colours.length];
    }
}
