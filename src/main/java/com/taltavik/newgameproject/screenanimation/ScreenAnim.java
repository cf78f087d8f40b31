package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A screen transition in four states: 0 closing, 1 closed, 2 opening, 3 open. update moves a
 * closing transition to closed and an opening one to open; the owner moves closed to opening.
 */
public class ScreenAnim {

    public int state = 3;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void update() {
        if (state == 0)
            state = 1;
        else if (state == 2)
            state = 3;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void dispose() {
    }
}
