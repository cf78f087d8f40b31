/*
 * A view that holds an output file handle, a list of CSV rows and a column map, and does nothing
 * in any of its input, paint or lifecycle callbacks. Only teardown has an effect: clearSubViews
 * empties and drops the three references, and deallocate calls it and then releases static
 * resources through DeallocateStatic. The releasing flag guards clearSubViews against being
 * entered again while it is clearing.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewCSVCombiner extends GameView {
    public FileHandle outputFile;
    public ArrayList csvRows;
    public DictionaryKeyValue columnMap;
    /**
     * True only while clearSubViews is running.
     */
    public boolean releasing;

    @Override
    public void clearSubViews() {
        // A call made while clearing is already in progress returns without doing anything.
        if (releasing) return;
        releasing = true;
        // The row list is emptied before it is dropped, so other holders of the same list also see
        // it empty.
        if (csvRows != null) csvRows.clear();
        csvRows = null;
        outputFile = null;
        columnMap = null;
        // Reset at the end so that later calls can clear again.
        releasing = false;
    }

    @Override
    public void deallocate() {
        // The view's own fields are released before the shared static cleanup.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    // <editor-fold defaultstate="collapsed" desc="Functions">
    @Override
    public void onFrameStart() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float elapsedTime) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGui(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {

    }

    // </editor-fold>

    public void pointerPressed(int x, int y) {

    }

    public void pointerDragged(int x, int y) {

    }

    public void pointerReleased(int x, int y) {

    }

    public void joystickEvent(int joystickID, int action, String supportingData[]) {

    }

    public void joystickReleased(int joystickID, int action, int buttonID) {

    }

    public void joystickPressed(int joystickID, int action, int buttonID) {

    }

    public void joystickMoved(int joystickID, int action, int buttonID) {

    }

    public void animationEvent(int stateID, String animationName) {

    }

    @Override
    public void onUserSelection(int keyId, int messageId, String[] extra) {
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
}
