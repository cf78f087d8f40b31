package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;

/**
 * Floating messages of a PolygonMap; the shooter never shows one in this game.
 */
public class MessageQueue {
    public ArrayList messages = new ArrayList();

    public void add(String message, int drawPriority, Point position, Point speed, int layoutType, int colorId, int alignment, float scale,
                    boolean huge, float life, boolean fixed, GameFont font) {
    }

    public void paint(PolygonSpriteBatch g) {
    }

    public void clear() {
        messages.clear();
    }

    public void deallocate() {
        messages.clear();
    }
}
