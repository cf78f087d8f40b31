package com.taltavik.newgameproject;

/**
 * HUD health bar drawn as stacked layers of BAR_HP each. The front layer is the partly filled top
 * layer; the back layer shows the colour of the layer below it (none for the last layer).
 * Colours are 0..255 channels.
 */
public class MultiColourHealthBar {

    public static final float BAR_HP = 100;
    private static final int[][] COLOURS = {
            {220, 40, 40}, {240, 140, 30}, {230, 210, 40}, {60, 190, 60}, {50, 140, 230}, {150, 70, 210}
    };

    public float maxHp;

    public MultiColourHealthBar(float maxHp) {
        this.maxHp = maxHp;
    }

    public int getBarCount(float hp) {
        return (int) Math.ceil(Math.max(hp, 0) / BAR_HP);
    }

    /**
     * Fill of the top layer, 0..1; a full layer reads 1.
     */
    public float getFillFraction(float hp) {
        if (hp <= 0) return 0;
        float rest = hp % BAR_HP;
        return rest == 0 ? 1 : rest / BAR_HP;
    }

    private int[] front(float hp) {
        return COLOURS[Math.max(getBarCount(hp) - 1, 0) % COLOURS.length];
    }

    private int[] back(float hp) {
        return COLOURS[Math.max(getBarCount(hp) - 2, 0) % COLOURS.length];
    }

    public int getFrontRed(float hp) {
        return front(hp)[0];
    }

    public int getFrontGreen(float hp) {
        return front(hp)[1];
    }

    public int getFrontBlue(float hp) {
        return front(hp)[2];
    }

    public int getFrontAlpha(float hp) {
        return 255;
    }

    public int getBackRed(float hp) {
        return back(hp)[0];
    }

    public int getBackGreen(float hp) {
        return back(hp)[1];
    }

    public int getBackBlue(float hp) {
        return back(hp)[2];
    }

    public int getBackAlpha(float hp) {
        return getBarCount(hp) > 1 ? 255 : 0;
    }

    public void deallocate() {
    }
}
