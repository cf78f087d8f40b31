package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One part of the credits list, laid out from a top edge; bottom is where the next part starts.
 */
public abstract class CreditComponent {

    public float top;
    public float bottom;

    public abstract void paint(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void layout(float top);

    public void addChild(CreditComponent child) {
    }

    public float getY() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public void deallocateClass() {
    }
}
