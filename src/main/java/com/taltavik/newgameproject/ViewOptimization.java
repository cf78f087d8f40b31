/*
 * A test screen whose GUI objects act as switches for five static flags. A pointer release over an
 * object selects it and flips the flag named by its text, and any key press clears the pending
 * screen of ViewGameplay. guiObjects must be set before the screen is painted or gets a release,
 * since both loop over it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * Test View created for checking different optimization of the game.
 */

public class ViewOptimization extends Screen {

    /**
     * Shared static switches, each false until toggled.
     */
    public static boolean decoImageStopped, decoPolygonStopped, animationUpdateStopped, animationPaintStopped, boneTransformStopped;
    public ArrayList guiObjects;

    protected ViewOptimization() {
        super(0, null);
    }

    @Override
    public void paint(PolygonSpriteBatch eg) {
        for(int i = 0; i < guiObjects.size(); i++){
            ((GUIObject)guiObjects.get(i)).draw(eg);
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch ex) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onEnter() {
    }

    public void onHide() {
    }

    public void onNotificationButton(int notificationID, int buttonID, String[] msg) {
    }

    public void keyInput(String key) {
    }

    public void reset() {
    }

    @Override
    public void init() {
    }

    @Override
    public void pointerMoved(int x, int y) {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void pointerReleased(int b, int x, int y) {
        // Every object under the point is handled, so overlapping objects each select and each
        // toggle their flag.
        for(int i = 0; i < guiObjects.size(); i++){
            if(((GUIObject)guiObjects.get(i)).containsPoint(x, y)) {
                // The label is read before onSelect runs, and that read value picks the flag.
                String s = ((GUIObject)guiObjects.get(i)).text;
                ((GUIObject)guiObjects.get(i)).onSelect();
                toggleOptimization(s);
            }
        }
    }
    @Override
    public void pointerPressed(int b, int x, int y){}
    @Override
    public void pointerDragged(int b, int x, int y){}

    @Override
    public void keyPressed(int keyCode) {
        ViewGameplay.setPendingScreen(null);
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    /**
     * Matching ignores case, e.g. "STOPDECOIMAGE" flips decoImageStopped; text that matches none
     * of the five changes nothing, and a second match flips the flag back.
     */
    public final void toggleOptimization(String s){
        if(s.equalsIgnoreCase("stopDecoImage")){
            decoImageStopped = !decoImageStopped;
        } else if(s.equalsIgnoreCase("stopDecoPolygon")){
            decoPolygonStopped = !decoPolygonStopped;
        }else if(s.equalsIgnoreCase("stopAnimationUpdate")){
            animationUpdateStopped = !animationUpdateStopped;
        }else if(s.equalsIgnoreCase("stopBoneTransform")){
            boneTransformStopped = !boneTransformStopped;
        }else if(s.equalsIgnoreCase("stopAnimationPaint")){
            animationPaintStopped = !animationPaintStopped;
        }
    }

    @Override
    public void deallocate() {
    }
}
