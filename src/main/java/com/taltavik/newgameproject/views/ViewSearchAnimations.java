/*
 * An empty view whose input, drawing and frame callbacks do nothing; it only holds references to
 * animation files, file handles and result lists, and drops them when the view is torn down
 * through deallocate and clearSubViews.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;

public class ViewSearchAnimations extends GameView {

    public Array animationFiles;
    public ArrayList searchResults;
    public ArrayList pendingResults;
    public FileHandle[] fileHandles;
    public boolean disposed;

    @Override
    public void handleKeyPressed(int keyCode, int key) {
    }

    @Override
    public void handleKeyReleased(int keyCode, int key) {
    }

    @Override
    public void handleKeyHeld(int keyCode, int key) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, float alpha) {
    }

    @Override
    public void paint3D(ModelBatch batch) {
    }

    @Override
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {
    }

    @Override
    public void onPointerPressed(int i, int i1, int i2) {
    }

    @Override
    public void onPointerReleased(int i, int i1, int i2) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFrameStart() {
    }

    public void keyTyped(int keyCode, String keyChar) {
    }

    @Override
    public void onUserSelection(int popupId, int result, String[] textInputs) {
    }

    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        // The disposed flag only blocks re-entrant calls made while clearing is in progress,
        // because it is reset to false at the end, so a later call runs again.
        if (disposed) {
            return;
        }
        disposed = true;

        animationFiles = null;
        // Lists are emptied before the references are dropped so any other holder of the same list
        // also sees it empty.
        if (searchResults != null) {
            searchResults.clear();
        }
        searchResults = null;
        if (pendingResults != null) {
            pendingResults.clear();
        }
        pendingResults = null;
        fileHandles = null;

        disposed = false;
    }
}
