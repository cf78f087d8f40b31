/*
 * Pause subview that stretches the cached pause background over the whole world and reacts to
 * button taps. A press only advances the stamina or restart button frame. A release runs the
 * matching action: restart closes the screen only when a stamina check passes for the current
 * mode, stamina opens a rewarded ad, and back closes the screen. Resources are released by either
 * deallocate or deallocateAll, and the two free different sets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class ScreenPauseRestart extends GuiSubGameView {

    public Bitmap pauseBitmap;
    public Bitmap restartBitmap;
    public Bitmap quitBitmap;
    public Bitmap resumeBitmap;
    public Bitmap overlayBitmap;
    public Bitmap panelBitmap;
    public Bitmap shadowBitmap;
    public GameFont font;
    public boolean disposing;

    public GUIObject backButton;
    public GUIObject restartButton;
    public GUIObject staminaButton;

    public void onShow() {

    }

    public void paintWithDelta(PolygonSpriteBatch polygonSpriteBatch, float deltaTime) {

    }

    public void paint3D(ModelBatch polygonModelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

            // Scale factors map the bitmap to the world size; a 640-pixel-wide background in a
            // 1280-wide world is drawn at 2x horizontally.
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.pauseBackground, 0, 0, 0, 0, 0, GameManager.worldWidth / (float) BitmapCacher.pauseBackground.getWidth(), GameManager.worldHeight / (float) BitmapCacher.pauseBackground.getHeight());
    }

    @Override
    public void update() {

    }

    public void mousePressed(int x, int y, int button) {

    }

    public void mouseReleased(int x, int y, int button) {

    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void keyTyped(int keyCode, String keyName) {

    }

    public void onMessage(int viewId, int subviewId, String[] colliderGUINames) {

    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean keyReleased(int keyCode) {
        return false;
    }

    public void onViewChanged(int viewId, int subviewId) {

    }

    @Override
    public boolean onPointerReleased(int pointer, int x, int y) {
        // Buttons are checked in the order restart, stamina, back, and the first one hit handles
        // the release.
        if (restartButton.containsPoint(x,y))
        {
            restartButton.nextFrame();
            // useGadget(null) runs on every restart tap, before and regardless of the stamina
            // check.
            PlayerProfile.useGadget(null);
            GameMode currentMode =  LevelInfo.currentGameMode;
            if(currentMode != null){
                // Mode 1001 checks the current level's stamina requirement, boss modes check the
                // selected area's mission stamina cost, and any other mode, or a null mode, leaves
                // the screen open.
                if(1001 == currentMode.modeId) {
                    if (PlayerProfile.hasStamina(LevelInfo.getCurrentLevel().getStaminaRequired())) closeScreen();
                }
                else if (currentMode.bossMode && PlayerProfile.hasStamina(AreaInfo.selectedArea.missionInfo.staminaCost))
                    closeScreen();

            }

            return true;
        }

        else if (staminaButton.containsPoint(x,y))
        {
            staminaButton.nextFrame();
            // The ad is tagged with the place "pauseStamina" and asks for the STAMINA reward.
            Game.showRewardedAdWithPlace(StoreConstants.RewardsOnAdReturn.STAMINA, "pauseStamina");
            return true;
        }
        else if (backButton.containsPoint(x, y))
        {
            closeScreen();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerPressed(int pointer, int x, int y) {
        // Only the stamina and restart buttons react to a press; the back button acts on release
        // only.
        if (staminaButton.containsPoint(x, y))
        {
            staminaButton.nextFrame();
            return true;
        }

        if (restartButton.containsPoint(x, y))
        {
            restartButton.nextFrame();
            return true;
        }

        return false;
    }

    public void onDragStart(int x, int y) {

    }

    public void onDrag(int x, int y) {

    }

    public void onDragEnd(int x, int y) {

    }

    public void closeScreen() {
        // Closing just removes this subview from the current view.
        GameManager.currentView.removeSubView(this);
    }


    @Override
    public void deallocate() {


        // This path disposes the font too, but leaves panelBitmap and the three buttons untouched.
        shadowBitmap.dispose();
        font.dispose();
        pauseBitmap.dispose();
        restartBitmap.dispose();
        quitBitmap.dispose();
        resumeBitmap.dispose();

        shadowBitmap = null;
        pauseBitmap = null;
        restartBitmap = null;
        quitBitmap = null;
        resumeBitmap = null;

        if (overlayBitmap != null) {
            overlayBitmap.dispose();
            overlayBitmap = null;
        }
    }

    public void deallocateAll() {
        if(disposing) return;
        // Guards against re-entry; every resource is null-checked before disposal and then
        // cleared, and the font is not disposed here.
        disposing = true;
        //--Free images
        if (pauseBitmap   != null) pauseBitmap.dispose();
        pauseBitmap = null;
        if (restartBitmap   != null) restartBitmap.dispose();
        restartBitmap = null;
        if (quitBitmap   != null) quitBitmap.dispose();
        quitBitmap = null;
        if (resumeBitmap  != null) resumeBitmap.dispose();
        resumeBitmap = null;
        if (overlayBitmap != null) overlayBitmap.dispose();
        overlayBitmap = null;
        if (panelBitmap   != null) panelBitmap.dispose();
        panelBitmap = null;
        if(shadowBitmap   != null) shadowBitmap.dispose();
        shadowBitmap = null;

        if(backButton   != null) backButton.disposeFrames();
        backButton = null;

        if(restartButton   != null) restartButton.disposeFrames();
        restartButton = null;

        if(staminaButton   != null) staminaButton.disposeFrames();
        staminaButton = null;
        // Cleared at the end, so a later call runs the release again.
        disposing = false;
    }

}
