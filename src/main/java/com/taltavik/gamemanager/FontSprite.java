package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One GameFont glyph: its bitmap, horizontal advance and vertical offset. TAB marks a tab
 * character.
 */
public class FontSprite {
    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public float advance;
    public float offsetY;
}
