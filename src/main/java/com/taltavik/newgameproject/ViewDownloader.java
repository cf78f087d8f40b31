/*
 * A full-screen view with id 999 that draws a background and a download caption chosen by the
 * static currentAreaId. The constructor loads its bitmaps and font, puts the title at 90% of world
 * height and derives a fill position from the bar frame's width; the static loadProgress is reset
 * there and later set through setLoadProgress. Teardown runs through deallocate, which releases
 * the view's own objects before resetting GameView statics and disposing all bitmaps.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.screens.TipMessage;
import com.taltavik.platform.Bitmap;

public class ViewDownloader extends GameView {
    public static int currentAreaId;
    public static float loadProgress;
    public TipMessage tipMessage;

    public Bitmap background;
    public Bitmap loadingFrameFill;
    public Bitmap leftCornerFill;
    public Bitmap loadingBarFrame;
    public Bitmap lbPlane;
    public Point titlePosition;
    public Point fillPosition;
    public int barWidth;
    public float progressStep;
    public float fillSpeed = 0.01f;
    public boolean isDeallocated = false;
    public boolean isLoaded;
    public String downloadName;
    public GameFont font;

    public ViewDownloader() {
        super("ViewDownloader");
        this.viewId = 999;
        try {
            isLoaded = false;
            background = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            loadingFrameFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            lbPlane = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            leftCornerFill = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            loadingBarFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            font = new GameFont("fonts/1/fonts");

        } catch (Exception e) {
            e.printStackTrace();
        }

        titlePosition = new Point(GameManager.worldWidth * 0.5f, GameManager.worldHeight * 0.9f);
        // The fill starts six fill widths right of the bar frame's left edge, e.g. world width
        // 800, frame 300 and fill 5 give 400 - 150 + 30 = 280.
        fillPosition = new Point(titlePosition.x - loadingBarFrame.getWidth() / 2.0f + loadingFrameFill.getWidth() * 6, GameManager.worldHeight * 0.8f);
        barWidth = loadingBarFrame.getWidth();

        loadProgress = 0;
        // The step is 0.05% of the bar width, e.g. 0.2 for a bar 400 wide.
        progressStep = barWidth * 0.0005f;
    }

    /**
     * The value is truncated to a whole number, so 42.7 is stored as 42.0.
     */
    public static void setLoadProgress(float current) {
        loadProgress = (int) current;
    }

    @Override
    public void handleKeyHeld(int keyCode, int type) {
    }

    @Override
    public void handleKeyPressed(int keyCode, int source) {
    }

    @Override
    public void handleKeyReleased(int keyCode, int source) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void paint(PolygonSpriteBatch ex, float aa) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGui(PolygonSpriteBatch ex) {
        Bitmap.drawBitmap(ex, background, GameManager.worldWidth / 2.0f - background.getWidth() / 2.0f, GameManager.worldHeight / 2.0f - background.getHeight() / 2.0f, 1);
        // Areas 532 and 500 get fixed captions, the latter naming the current level; any other id
        // shows a generic one. All are centred horizontally at 5% of world height.
        if(currentAreaId == 532) {
            this.drawText(ex, "Downloading Area", GameManager.worldWidth / 2, GameManager.worldHeight * 0.05f, font, 1);
        } else if(currentAreaId == 500) {
            this.drawText(ex, "Downloading: " + LevelInfo.getCurrentLevel().getName(), GameManager.worldWidth / 2, GameManager.worldHeight * 0.05f, font, 1);
        } else {
            this.drawText(ex, "Downloading...: ", GameManager.worldWidth / 2, GameManager.worldHeight * 0.05f, font, 1);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPointerPressed(int b, int mouseX, int mouseY) {
    }

    @Override
    public void onPointerReleased(int b, int mouseX, int mouseY) {
    }

    @Override
    public void onPointerDragged(int b, int mouseX, int mouseY) {
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onFrameStart() {
        // The step grows by 10% each frame, compounding: 0.2 becomes 0.22, then 0.242.
        progressStep *= 1.1f;
    }

    @Override
    public void onMessage(int notificationID, String notificationMSG) {

    }

    @Override
    public void onUserSelection(int notificationID, int buttonID, String[] msg) {

    }

    /**
     * Centres the text on x and y by subtracting half its scaled size, e.g. text 100 wide at scale
     * 1 around x 400 starts at 350; colour is white at full alpha.
     */
    public final void drawText(PolygonSpriteBatch ex, String text, float x, float y, GameFont font, float scale) {
        font.drawTintedScaled(text, ex, x - (font.getStringWidth(text) / 2) * scale, y - (font.getHeight() / 2) * scale, 255, 255, 255, 255, scale);
    }

    @Override
    public void deallocate() {
        // Own objects are released first, then GameView statics are reset and every bitmap is
        // disposed.
        clearSubViews();
        GameView.resetStatics();
        Bitmap.disposeAll();
    }

    @Override
    public void clearSubViews() {
        // The isDeallocated flag blocks re-entry during this call and is reset at the end so the
        // view can be cleared again.
        if (isDeallocated) return;
        isDeallocated = true;
        if (fillPosition != null) fillPosition.release();
        fillPosition = null;

        if (titlePosition != null) titlePosition.release();
        titlePosition = null;

        if (loadingFrameFill != null) loadingFrameFill.dispose();
        loadingFrameFill = null;

        if (tipMessage != null) tipMessage.deallocate();
        tipMessage = null;
        downloadName = null;
        super.clearSubViews();
        isDeallocated = false;

    }

    public void pressKey(String key) {

    }

    public void releaseKey(String key) {

    }
}
