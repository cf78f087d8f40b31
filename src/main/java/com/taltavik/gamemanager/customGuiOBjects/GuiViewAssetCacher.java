/*
 * Loads one shared GameFont on first use. A load failure is printed and leaves gameFont null, so
 * the next loadAssets() call tries again. resetStatics() forces a reload the next time.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;

/**
 * Assets shared by the GUI views, loaded once at start.
 */
public class GuiViewAssetCacher {
    public static GameFont gameFont;

    public static void loadAssets() {
        if (gameFont == null) {
            try {
                gameFont = new GameFont("fonts/ludo/blueFont/fonts");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void resetStatics() {
        gameFont = null;
    }
}
