/*
 * A message box that draws an image, centered horizontally, just above its top edge, after the
 * normal box is painted.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * A DialogBoxView with an image above its message.
 */
public class DialogueBoxWidImage extends DialogBoxView {
    public Bitmap image;

    /**
     * The message comes before the header here, the reverse of DialogBoxView's constructor order.
     */
    public DialogueBoxWidImage(int id, String message, String header, String[] buttonTexts, String[] buttonTags, boolean[] buttonStates, Bitmap image) {
        super(id, header, message, buttonTexts, buttonTags, buttonStates);
        this.image = image;
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        super.paintGUI(g);
        if (image != null) {
            Bitmap.drawBitmap(g, image, left + (width - image.getWidth()) / 2f, top - image.getHeight());
        }
    }
}
