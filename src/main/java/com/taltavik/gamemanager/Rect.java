package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An axis-aligned rectangle; y grows downwards, so top <= bottom.
 */
public class Rect {

    public float left;
    public float top;
    public float right;
    public float bottom;
    public int drawPriority;
    /** Scale applied about the centre by updateBounds(). */
    public float pivotX = 1;
    public float pivotY = 1;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }

    public void set(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }

    /** Empty rect at the origin, unscaled. */
    public void reset() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        pivotX = 1;
        pivotY = 1;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /** Applies the pivot scale to the edges. */
    public void updateBounds() {
        expand(pivotX, pivotY);
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) / 2;
    }

    public float getCenterY() {
        return (top + bottom) / 2;
    }

    public boolean contains(Point p) {
        return p.x >= left && p.x <= right && p.y >= top && p.y <= bottom;
    }

    /** Scales width and height by the factors, keeping the centre. */
    public void expand(float scaleX, float scaleY) {
        float cx = getCenterX();
        float cy = getCenterY();
        float halfW = getWidth() * scaleX / 2;
        float halfH = getHeight() * scaleY / 2;
        left = cx - halfW;
        right = cx + halfW;
        top = cy - halfH;
        bottom = cy + halfH;
    }

    public void scale(float factor) {
        expand(factor, factor);
    }

    public void setDrawPriority(int drawPriority) {
        this.drawPriority = drawPriority;
    }

    /** Outlines the rect, named, relative to the map origin and zoomed (debug drawing). */
    public void paintDebug(PolygonSpriteBatch batch, String name, Point origin, int r, int g, int b, int a, float zoom) {
        float x = (left - origin.x) * zoom;
        float y = (top - origin.y) * zoom;
        Bitmap.drawRect(batch, x, y, getWidth() * zoom, getHeight() * zoom, r, g, b, a);
        Bitmap.drawString(batch, name, x, y, r, g, b, a);
    }

    /** A rect holds no resources; nothing to free. */
    public void deallocate() {
    }
}
