package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

/**
 * Story view of the shooter (id 506), kept as one instance. Nothing in this version opens it.
 */
public class ViewStory extends GameView {

    public static ViewStory instance;

    public ViewStory() {
        viewId = 506;
    }

    public static ViewStory getInstance() {
        if (instance == null)
            instance = new ViewStory();
        return instance;
    }

    public static void deallocateStatic() {
        instance = null;
    }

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

    @Override
    public void deallocate() {
    }
}
