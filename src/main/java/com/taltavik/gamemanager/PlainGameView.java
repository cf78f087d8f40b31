/*
 * Base view whose frame hook, 2D, GUI and 3D paint passes, and pointer, key and selection
 * callbacks are all empty overrides. A subclass writes only the hooks it needs, and any input it
 * does not override is silently dropped.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A GameView that draws nothing and ignores input (the shooter's views that nothing opens).
 */
public abstract class PlainGameView extends GameView {

    @Override
    public void onFrameStart() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {
    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
    }

    @Override
    public void paint3D(ModelBatch g) {
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
    }

    @Override
    public void onPointerReleased(int id, int x, int y) {
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
    }

    @Override
    public void handleKeyPressed(int key, int keyChar) {
    }

    @Override
    public void handleKeyReleased(int key, int keyChar) {
    }

    @Override
    public void handleKeyHeld(int key, int keyChar) {
    }

    @Override
    public void onUserSelection(int keyId, int messageId, String[] extra) {
    }

    /**
     * There is nothing to free, since this class holds no fields of its own.
     */
    @Override
    public void deallocate() {
    }
}
