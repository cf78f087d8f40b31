package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Confetti burst for wins: when activated, small coloured pieces are thrown up from the middle of
 * the screen and fall back under gravity. The burst ends when every piece is below the screen.
 */
public class BurstingConfettiGenerator {

    private static final int NUM_PIECES = 120;
    private static final float GRAVITY = 0.35f;
    private static final int[][] COLOURS = {
            {235, 64, 52}, {250, 200, 40}, {70, 190, 90}, {60, 140, 235}, {230, 90, 200}, {255, 140, 40}
    };

    public static BurstingConfettiGenerator instance;

    public float[] x = new float[NUM_PIECES];
    public float[] y = new float[NUM_PIECES];
    public float[] velocityX = new float[NUM_PIECES];
    public float[] velocityY = new float[NUM_PIECES];
    public float[] size = new float[NUM_PIECES];
    public int[] colour = new int[NUM_PIECES];
    public boolean active;

    public static BurstingConfettiGenerator getInstance() {
        if (instance == null) instance = new BurstingConfettiGenerator();
        return instance;
    }

    /**
     * Releases the generator; the next getInstance makes a new one.
     */
    public static void disposeAll() {
        instance = null;
    }

    /**
     * Turning it on starts a new burst; turning it off hides the confetti at once.
     */
    public void setActive(boolean flag) {
        active = flag;
        if (!flag) return;
        float originX = GameManager.worldWidth / 2f;
        float originY = GameManager.worldHeight / 2f;
        for (int i = 0; i < NUM_PIECES; i++) {
            x[i] = originX;
            y[i] = originY;
            velocityX[i] = PlatformService.randomFloatInRange(-9f, 9f);
            velocityY[i] = PlatformService.randomFloatInRange(-22f, -8f);
            size[i] = PlatformService.randomFloatInRange(6f, 14f);
            colour[i] = PlatformService.randomIntBelow(COLOURS.length);
        }
    }

    public void update() {
        if (!active) return;
        boolean anyVisible = false;
        for (int i = 0; i < NUM_PIECES; i++) {
            velocityY[i] += GRAVITY;
            velocityX[i] *= 0.99f;
            x[i] += velocityX[i];
            y[i] += velocityY[i];
            if (y[i] < GameManager.worldHeight + size[i]) anyVisible = true;
        }
        if (!anyVisible) active = false;
    }

    public void paint(PolygonSpriteBatch batch) {
        if (!active) return;
        for (int i = 0; i < NUM_PIECES; i++) {
            int[] c = COLOURS[colour[i]];
            Bitmap.fillRect(batch, x[i] - size[i] / 2, y[i] - size[i] / 2, size[i], size[i] * 0.6f, c[0], c[1], c[2], 255);
        }
    }
}
