package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A view shown over the current GameView (GameView.subViews); GameManager sends it frames, paint
 * and input before the view. Pointer press and release return true when consumed. All hooks do
 * nothing by default.
 */
public abstract class GuiSubGameView {

    public void update() {}

    public void paint(PolygonSpriteBatch g, float alpha) {}

    public void paintGUI(PolygonSpriteBatch g) {}

    public boolean onPointerPressed(int pointerId, int x, int y) {
        return false;
    }

    public boolean onPointerReleased(int pointerId, int x, int y) {
        return false;
    }

    public void pointerDragged(int pointerId, int x, int y) {}

    public void onKeyPressed(int keyCode) {}

    public void onKeyReleased(int keyCode) {}

    public void onKeyHeld(int keyCode, int bitmask) {}

    public void onBackKey() {}

    public void handleSwipe(int direction, int distance) {}

    public void deallocate() {}
}
