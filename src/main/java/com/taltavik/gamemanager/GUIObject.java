/*
 * Rectangular UI element positioned by its center, whose hitbox edges are cached in left, right,
 * top and bottom. The static factories pick one of four kinds through type: 0 is an invisible
 * hitbox, 1 a single bitmap, 2 a cycling frame set and 3 a text label. setPosition is the only
 * place the edges are derived, from width, height, scale and textScale. After changing any of
 * these, it must be called again before containsPoint, getWidth or getHeight reflect the change.
 * drawWithAlpha chooses the drawing path by type, and nextFrame advances frameIndex for labels and
 * frame sets.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

public class GUIObject implements SelectableButton {
    public float x, y; // position of the object, by center pixel
    public float left, right, top, bottom; // edges of the object's hitbox
    /**
     * Stored unscaled; the scaling is applied only when setPosition computes the edges.
     */
    public int width, height; // intrinsic dimensions of the first frame, to be scaled
    public float scale = 1.0f; // scaling factor when rendering the object
    public float textScale = 1.0f; // scaling factor when rendering the text
    /**
     * Multiplies only the drawn bitmap size, not the hitbox.
     */
    public float animScale = 1.0f;
    public boolean visible; // controls visibility of the GUIObject
    public int id; // unique identifier
    public GUIObjectEventListener eventListener; // interface for handling input events
    public String text; // label text
    // 0: hitbox only, 1: single bitmap, 2: frame set, 3: text label
    public short type;
    public Bitmap[] frames;
    public int frameIndex;
    public boolean disposing = false;

    /**
     * Leaves type 0, visible false and frames null; the factories fill these in.
     */
    public GUIObject(int anId) {
        id = anId;
        eventListener = null; //	set in button factories

    }

    public static GUIObject createSized(int anId, float theX, float theY, float theWidth, float theHeight) {
        GUIObject object = new GUIObject(anId);

        //	set the button's width, far edge, and hitbox
        object.width = (int) theWidth;
        object.height = (int) theHeight;
        // Must follow the width and height assignments because the edges come from them; for
        // example, width 40 at x 100 with both scales 1 gives left 80 and right 120.
        object.setPosition(theX, theY);

        //	set visibility for drawing
        object.type = 0;
        object.visible = false;
        return object;
    }

    public static GUIObject fromBitmap(int anId, float x, float y, Bitmap theBitmap) {

        // The hitbox takes the bitmap's own size, so at scale 1 it matches the image.
        return fromBitmapSized(anId, x, y, theBitmap, theBitmap.getWidth(), theBitmap.getHeight());
    }

    public static GUIObject fromBitmapSized(int anId, float x, float y, Bitmap theBitmap, float theWidth, float theHeight) {

        // Builds an invisible type 0 object first, then upgrades it to a visible type 1.
        GUIObject object = GUIObject.createSized(anId, x, y, theWidth, theHeight);

        //	activate frame storage (used in all non-static buttons)
        object.frames = new Bitmap[1];

        object.frames[0] = theBitmap;

        object.frameIndex = 0;

        //	set the button type
        object.type = 1;

        //	set visibility
        object.visible = true;

        return object;
    }

    public static GUIObject fromText(int anId, String theText, int x, int y, int theWidth, int theHeight) {
        return fromTextScaled(anId, theText, x, y, theWidth, theHeight, 1.0f);
    }

    public static GUIObject fromTextScaled(int anId, String theText, int x, int y, int theWidth, int theHeight, float theScale) {
        GUIObject object = new GUIObject(anId);

        //	set the button's width, far edge, and hitbox
        object.scale = theScale;
        // The label scale goes into width here and is applied again in setPosition; for example,
        // theWidth 100 with scale 2 stores 200, and the edges span x-200 to x+200.
        object.width = (int) (theWidth * object.scale);
        object.height = (int) (theHeight * object.scale);
        object.setPosition(x, y);

        //	set the button type
        object.type = 3;

        //	set visibility
        object.visible = true;

        //	repurposed for type 3
        object.text = theText;

        return object;
    }

    public static GUIObject fromFrames(int anId, int x, int y, Bitmap[] theFrames) {
        // Sizes the hitbox from the first frame, so an empty frame array throws an index
        // exception.
        GUIObject object = GUIObject.fromFramesSized(anId, x, y, theFrames, theFrames[0].getWidth(), theFrames[0].getHeight());

        object.scale = 1.0f;

        return object;
    }

    public static GUIObject fromFramesSized(int anId, int x, int y, Bitmap[] theFrames, float theWidth, float theHeight) {
        // Passes a null bitmap only to get a visible object of the right size, then replaces the
        // frames.
        GUIObject object = GUIObject.fromBitmapSized(anId, x, y, null, theWidth, theHeight);
        //	define the frame set
        object.frames = theFrames;

        object.frameIndex = 0;
        //	set the button type
        object.type = 2;

        return object;
    }

    public static GUIObject fromFramesScaled(int anId, String theText, int x, int y, Bitmap[] theFrames, float aScale, float aTextScale) {
        GUIObject object = GUIObject.fromFramesSized(anId, x, y, theFrames, theFrames[0].getWidth(), theFrames[0].getHeight());

        //	apply the scales and the label, then recompute the hitbox
        object.scale = aScale;
        object.text = theText;
        object.textScale = aTextScale;
        // Re-derives the edges at the same center with the new scales; for example, a 64-pixel
        // frame at scale 1.5 and textScale 1 gives left = x - 48.
        object.setPosition(object.getX(), object.getY());

        return object;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        drawWithAlpha(polygonSpriteBatch, 255);
        drawDebug(polygonSpriteBatch);
    }

    public void drawDebug(PolygonSpriteBatch polygonSpriteBatch) {
        if (Debug.debugMode) {
            // Outlines the cached hitbox in red only while Debug.debugMode is on.
            Bitmap.drawRect(polygonSpriteBatch, left, top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
        }
    }


    public void setPosition(float anX, float aY) {
        //	place and compute quick edges for hitbox checks
        x = anX;
        y = aY;

        // Both scale and textScale enlarge the hitbox, even for objects without text.
        left = x - (width * scale * textScale) / 2.0f;
        right = x + (width * scale * textScale) / 2.0f;

        top = y - (height * scale * textScale) / 2.0f;
        bottom = y + (height * textScale * scale) / 2.0f;
    }

    public void setScale(float theScale) {
        scale = theScale;
    }

    public void nextFrame() {
        // For labels, frameIndex toggles between 0 and 1, and drawLabel fills a green box when it
        // is 1.
        if (type == 3) { //	advance a frame
            frameIndex++;

            //	wrap the frame index at a static frame count to allow for label rendering
            if (frameIndex > 1) {
                frameIndex = 0;
            }
        }

        //	only frame sets advance past here

        if (type != 2) {
            // Types 0, 1 and 3 stop here; a frame set wraps, so three frames go 0, 1, 2, 0.
            return;
        }

        //	advance a frame
        frameIndex++;
        if (frameIndex >= frames.length) {
            frameIndex = 0;
        }
    }

    public void update() {
    }

    public void disposeFrames() {
        // The flag stops re-entry while frames are being disposed; the listener is dropped along
        // with the frames.
        if (disposing) {
            return;
        }

        disposing = true;
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                frames[i].dispose();
            }
        }

        frames = null;
        eventListener = null;
        disposing = false;
    }

    @Override
    public void onSelect() {
    }

    public boolean containsPoint(int aX, int aY) {
        // The comparisons are strict, so a point exactly on an edge misses, and a hidden object
        // never reports a hit.
        return visible && aX > left && aX < right && aY > top && aY < bottom;
    }

    @Override
    public float getHeight() {
        // Derived from the cached edges, so it already includes scale and textScale.
        return getBottom() - getTop();
    }

    public void deallocate() {
        // Any exception from a dispose call is swallowed, and frames is cleared anyway; unlike
        // disposeFrames, this keeps eventListener.
        try{
            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].dispose();
                }
            }
        }catch (Exception e){
        }
        frames = null;
    }

    public final void drawLabel(PolygonSpriteBatch polygonSpriteBatch) {
        if (frameIndex > 0) {
            Bitmap.fillRect(polygonSpriteBatch, left, top, (right - left), (bottom - top), 0, 255, 0, 255);
        }

        //	draw the label centered
        //	NOTE: assumes the label at system font size
        Bitmap.drawString(polygonSpriteBatch, text, x - ((Bitmap.defaultFont.getStringWidth(text) * scale) * scale) / 2, y - ((Bitmap.defaultFont.getHeight() * scale) * scale) / 2, scale * scale);

        //	debug render the hit box

        Bitmap.drawLine(polygonSpriteBatch, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    public void drawWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float aAlpha) {

        // A type 0 object never draws, even if visible is set.
        if (type == 0) return;

        if (!visible) {
            return;
        }

        if (type == 3) {
            drawLabel(polygonSpriteBatch);
            return;
        }

        // The bitmap is placed around the truncated center, with its origin at the bitmap's
        // middle, so scale * animScale grows it about the center; aAlpha is truncated to an int.
        Bitmap.drawBitmap(polygonSpriteBatch, frames[frameIndex], (int) x - frames[frameIndex].getWidth() / 2, (int) y - frames[frameIndex].getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, (int) aAlpha, frames[frameIndex].getWidth() / 2, frames[frameIndex].getHeight() / 2, 0, scale * animScale, scale * animScale);

        drawDebug(polygonSpriteBatch);
    }


    public float getBottom() {
        return bottom;
    }

    @Override
    public float getWidth() {
        // Taken from the edges, so it includes both scales, unlike the raw width field.
        return getRight() - getLeft();
    }

    public void setAnimScale(float v) {
        animScale = v;
    }

    public void resetAnimScale(boolean b) {
        // The argument is ignored; the animation scale always returns to 1.
        animScale = 1.0f;
    }

    public int getId() {
        return id;
    }

    public float getLeft() {
        return left;
    }

    public float getRotation() {
        return 0;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public float getRight() {
        return right;
    }

    @Override
    public void release() {
    }

    @Override
    public float getCenterY() {
        return y;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public float getCenterX() {
        return x;
    }

    @Override
    public String toString() {
        // Adds the id to the default identity string to tell objects apart in logs.
        return super.toString() + " ID : " + id;
    }

    @Override
    public boolean isHidden() {
        return !visible;
    }

    public float getTop() {
        return top;
    }
}
