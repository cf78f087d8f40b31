package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

/**
 * One frame of a frame animation: a bitmap and the frame's rectangle in it. A frame sequence is
 * the files prefix + "0.png", prefix + "1.png", ... (or starting at 1), loaded while they exist;
 * loadFrames throws IOException when there is none.
 */
public class SpriteFrame {
    public Bitmap bitmap;
    public int x;
    public int y;
    public int width;
    public int height;

    public SpriteFrame() {
    }

    public SpriteFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public static SpriteFrame[] loadFrames(String prefix) throws IOException {
        ArrayList list = new ArrayList();
        int i = Gdx.files.internal(prefix + "0.png").exists() ? 0 : 1;
        if (!Gdx.files.internal(prefix + i + ".png").exists()) {
            throw new IOException("No frames at " + prefix);
        }
        while (Gdx.files.internal(prefix + i + ".png").exists()) {
            list.add(new SpriteFrame(new Bitmap(prefix + i + ".png")));
            i++;
        }
        SpriteFrame[] frames = new SpriteFrame[list.size()];
        for (int j = 0; j < frames.length; j++) {
            frames[j] = (SpriteFrame) list.get(j);
        }
        return frames;
    }

    public static void disposeFrames(SpriteFrame[] frames) {
        if (frames == null) return;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null && frames[i].bitmap != null) {
                frames[i].bitmap.dispose();
            }
            frames[i] = null;
        }
    }
}
