/*
 * Popup subview that covers the whole screen and shows the stamina state: a stamina icon, a text
 * bar of filled and empty blocks, a recharge timer or full notice, the energy-drink count and
 * three buttons. Pointer presses only advance a hit button's frame. The actions run on release:
 * buy spends through PlayerProfile.useGadget and closes once stamina covers getStaminaCapacity,
 * the ad button requests a rewarded stamina ad, and close removes the popup from the current view.
 * Bitmaps and buttons are released by _deallocateClass, and bitmaps and the font by deallocate.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class GameOverStaminaPopUp extends GuiSubGameView {

    public GUIObject adButton;
    public GUIObject closeButton;
    public GUIObject buyButton;
    public Bitmap staminaBitmap,freeIconBitmap;
    public Bitmap spareBitmap;
    public GameFont font;
    /**
     * Set while _deallocateClass runs, so a nested call returns at once instead of disposing the
     * same resources twice.
     */
    public boolean disposing;
    public float iconRotation;

    public Bitmap panelBitmap;
    public Bitmap panelShadowBitmap;
    public Bitmap panelBorderBitmap;
    public Bitmap panelHighlightBitmap;

    public void onExit() {

    }

    /**
     * Disposes each non-null bitmap and deallocates each non-null button, clearing every reference
     * so a later call finds nothing left to release. The font is not touched here.
     */
    public void _deallocateClass() {
        if(disposing){
            return;
        }
        disposing = true;
        if(panelBitmap != null) {
            panelBitmap.dispose();
        }
        panelBitmap = null;
        if(panelShadowBitmap != null) {
            panelShadowBitmap.dispose();
        }
        panelShadowBitmap = null;
        if(panelBorderBitmap != null) {
            panelBorderBitmap.dispose();
        }
        panelBorderBitmap = null;
        if(panelHighlightBitmap != null) {
            panelHighlightBitmap.dispose();
        }
        panelHighlightBitmap = null;
        if(freeIconBitmap!= null) {
            freeIconBitmap.dispose();
        }
        freeIconBitmap = null;
        if(spareBitmap != null) {
            spareBitmap.dispose();
        }
        spareBitmap = null;
        if(staminaBitmap != null) {
            staminaBitmap.dispose();
        }
        staminaBitmap= null;
        if(closeButton != null) {
            closeButton.deallocate();
        }
        closeButton = null;
        if(buyButton != null) {
            buyButton.deallocate();
        }
        buyButton = null;
        if(adButton != null) {
            adButton.deallocate();
        }
        adButton = null;
        disposing = false;
    }

    public void pauseApp() {

    }

    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

    }

    @Override
    public void update() {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn first so that everything else lands on top of the full-world overlay.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.fullScreenOverlay, 0,0, 0, 0, 0,
                GameManager.worldWidth,GameManager.worldHeight);
        // Centred on (worldWidth/2, worldHeight/2). For example, worldWidth 1280 and a 200-wide
        // bitmap give x = 540.
        Bitmap.drawBitmap(polygonSpriteBatch, staminaBitmap, GameManager.worldWidth/2 -staminaBitmap.getWidth()/2 , GameManager.worldHeight/2-staminaBitmap.getHeight()/2, staminaBitmap.getWidth()/2, staminaBitmap.getHeight()/2, 0, iconRotation, iconRotation);

        // The status line depends on whether current stamina is below maxStamina. Positions are
        // fractions of the world size, so worldWidth 1280 × 0.38 puts the text at x ≈ 486.
        if(PlayerProfile.getStamina()<PlayerProfile.maxStamina) {
            font.draw(polygonSpriteBatch, "RECHARGING...", (int) (GameManager.worldWidth * 0.38f), (int) (GameManager.worldHeight / 2 - staminaBitmap.getHeight() * 0.6f), 0.7f);
        } else {
            font.draw(polygonSpriteBatch, "RECHARED", (int) (GameManager.worldWidth * 0.38f), (int) (GameManager.worldHeight / 2 - staminaBitmap.getHeight() * 0.6f), 0.7f);
        }
        font.draw(polygonSpriteBatch, getStaminaBar(), (int) (GameManager.worldWidth * 0.35f), (int) (GameManager.worldHeight / 2 - staminaBitmap.getHeight() * 0.4f), 1f);

        if(PlayerProfile.getStamina()<PlayerProfile.maxStamina) {
            font.draw(polygonSpriteBatch, "Next block in " + StaminaRecharger.getTimeLeftString(), GameManager.worldWidth * 0.35f, GameManager.worldHeight * 0.47f, 0.5f);
        } else {
            font.draw(polygonSpriteBatch, "FULLY RECHARGED", GameManager.worldWidth * 0.35f, GameManager.worldHeight * 0.47f, 0.5f);
        }
        buyButton.draw(polygonSpriteBatch);
        // When isDebugSkipAds is set, the ad button, its free-count label, its FREE text and its
        // icon are all left out.
        if(!Game.isDebugSkipAds)
            adButton.draw(polygonSpriteBatch);
        closeButton.draw(polygonSpriteBatch);

        // Shows the energy-drink count when the player owns any, otherwise a Buy label.
        if(PlayerProfile.getEnergyDrinks()>0) {
            font.draw(polygonSpriteBatch, "x"+PlayerProfile.getEnergyDrinks(), GameManager.worldWidth * 0.39f, GameManager.worldHeight * 0.6f, 0.65f);
        } else {
            font.draw(polygonSpriteBatch, "Buy", GameManager.worldWidth * 0.39f, GameManager.worldHeight * 0.6f, 0.65f);
        }
        if(!Game.isDebugSkipAds){
            font.draw(polygonSpriteBatch, "x"+buildFreeCountText(), GameManager.worldWidth * 0.59f, 0.545f*GameManager.worldHeight, 0.6f);
            font.draw(polygonSpriteBatch, "FREE", GameManager.worldWidth * 0.59f, GameManager.worldHeight * 0.58f, 0.5f);
            Bitmap.drawBitmap(polygonSpriteBatch, freeIconBitmap, (GameManager.worldWidth * 0.59f),(0.61f * GameManager.worldHeight), freeIconBitmap.getWidth()/2, freeIconBitmap.getHeight()/2,0, 1f,1f);
        }
    }

    @Override
    public boolean onPointerPressed(int pointerId, int x, int y) {

        // A press only steps the hit button's frame and consumes the event. The ad button is
        // tested before the buy button, and the close button does not react to presses.
        if (adButton.containsPoint(x, y)) {
            adButton.nextFrame();
            return true;
        }
        if (buyButton.containsPoint(x, y)) {
            buyButton.nextFrame();
            return true;
        }
        return false;
    }

    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public boolean onPointerReleased(int pointerId, int x, int y) {

        // A release steps the frame again and runs the action. Buy calls useGadget(null) and
        // closes only if stamina now meets the cost from getStaminaCapacity; otherwise the popup
        // stays open.
        if (buyButton.containsPoint(x, y)) {
            buyButton.nextFrame();
            PlayerProfile.useGadget(null);
            if(PlayerProfile.hasStamina(getStaminaCapacity()))
                close();
            return true;
        }
        if (adButton.containsPoint(x, y)) {
            adButton.nextFrame();

            // Requests a rewarded ad tagged with the STAMINA reward and a placement name. The
            // popup stays open.
            Game.showRewardedAdWithPlace(StoreConstants.RewardsOnAdReturn.STAMINA,
                    "GameOverStamina");
            return true;
        }
        if (closeButton.containsPoint(x, y)) {
            close();
            return true;
        }


        return false;
    }

    public void close() {
        // Closing assumes this popup is a subview of GameManager.currentView at that moment.
        GameManager.currentView.removeSubView(this);
    }

    public void pointerReleased(int pointerId, int x, int y) {

    }


    public void resumeApp() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }


    public void paint3D(ModelBatch modelBatch) {

    }

    public void onScroll(int x, int y) {

    }

    public void onFling(int x, int y) {

    }

    public void onLongPress(int x, int y) {

    }

    public void pointerMoved(int x, int y) {

    }

    @Override
    public void deallocate() {
        // Unlike _deallocateClass, this disposes staminaBitmap, the font and the four panel
        // bitmaps without null checks, so all of them must be set. Only freeIconBitmap is checked.
        staminaBitmap.dispose();
        font.dispose();
        panelBitmap.dispose();
        panelShadowBitmap.dispose();
        panelBorderBitmap.dispose();
        panelHighlightBitmap.dispose();
        staminaBitmap = null;
        panelBitmap = null;
        panelShadowBitmap = null;
        panelBorderBitmap = null;
        panelHighlightBitmap = null;
        if(freeIconBitmap != null) {
            freeIconBitmap.dispose();
        }
        freeIconBitmap = null;
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean keyReleased(int keyCode) {
        return false;
    }

    public void onPermissionsResult(int requestCode, int resultCode, String[] permissions) {

    }

    public void onMessage(int id, String message) {

    }

    public static String getStaminaBar() {
        return buildStaminaBar(PlayerProfile.getStamina());
    }

    /**
     * The cost the buy button checks against: the selected area's mission cost in boss mode,
     * otherwise the current level's stamina requirement.
     */
    public static int getStaminaCapacity() {
        if(LevelInfo.currentGameMode.bossMode){
            return AreaInfo.selectedArea.missionInfo.staminaCost;
        } else {
            return LevelInfo.getCurrentLevel().getStaminaRequired();
        }
    }

    /**
     * Builds a caret and a space followed by ten '*' slots, then overwrites the first stamina
     * slots with '#'. Stamina 3 gives ^ ###*******, and zero or less leaves all stars. Returns an
     * empty string when isDebugSkipAds is set.
     */
    public static String buildStaminaBar(int stamina){
        if(Game.isDebugSkipAds)
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append("^ ");
        for(int i = 2; i < 12; i ++) {
            sb.append("*");
        }
        for(int i = 2; i < stamina+2; i ++)
        {
            sb.replace(i, i + 1, "#");
        }

        return sb.toString();
    }

    public static String buildFreeCountText() {
        StringBuilder sb2 = new StringBuilder();
        // The loop runs for i = 0, 1 and 2, so the result is always ###.
        for (int i = 0; i <= 2; i++) {
            sb2.append("#");
        }
        return sb2.toString();
    }
}
