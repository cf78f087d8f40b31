/*
 * Shows intro text over black at the start of gameplay, then fades the black away and opens the
 * loading screen. onEnter fills the screen with opaque black, mutes sound effects and starts a
 * 9-unit timer; while it runs, update raises the text alpha by 3 per update up to 255. When the
 * timer fires, the black fill and the text drop together by 2 per update. Once they reach 0, the
 * controller manager is reset and the gameplay loading screen is shown. dispose releases the font,
 * timer and text and clears the gameplay view's sub-views.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class ScreenFadeIn extends Screen {

    public boolean disposed = false;
    public Timer timer;
    public ViewGameplay gameplay;
    /**
     * alpha is the black fill's opacity and textAlpha the intro text's, both on a 0 to 255 scale.
     */
    public int alpha, textAlpha;
    public boolean fadeStarted;
    public String[] introLines;
    public GameFont font;

    public ScreenFadeIn(int id, GameView gameView) {
        super(id, gameView);
        // The cast requires the owning view to be a ViewGameplay.
        gameplay = (ViewGameplay) gameView;
        introLines = new String[]{"July 30 2701", "Earth is under attack & humanity is at the edge of extinction.",
                                  "A soldier named Max rises out of nowhere to be the last hope of saving the World."};

        try {
            // If the font fails to load, the error is printed and font stays null.
            font = new GameFont("fonts/prologueFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnter() {
        fadeStarted = false;
        alpha = 255;
        timer = new Timer(9);
        timer.start();

        // sfxVolumeScale stays at 0 while this screen is active and is restored to 1 in onExit.
        Game.sfxVolumeScale = 0.0f;
    }

    @Override
    public void onExit() {
        Game.sfxVolumeScale = 1.0f;
    }

    public void onMessage(int eventID) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void init() {

    }

    @Override
    public void update() {
        updateFade();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {

    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.fillRect(batch, 0, 0, GameManager.worldWidth, GameManager.worldHeight, 0, 0, 0, alpha);
        drawIntroText(batch);
    }

    /**
     * Each line is centred on half the world width, starting at 40% of its height, and y grows by
     * the font height plus 20 for each following line.
     */
    public final void drawIntroText(PolygonSpriteBatch batch){
        float x = GameManager.worldWidth/2;
        float y = GameManager.worldHeight*0.4f;
        for (int i =0; i < introLines.length; i++){

            float realX  = x-font.getStringWidth(introLines[i])/2;
            float realY = y-font.getHeight()/2;

            font.drawTintedScaled(introLines[i], batch, realX, realY, 255,255, 255, textAlpha, 1.0f);
            y += font.getHeight() + 20;
        }
    }

    @Override
    public void deallocate() {
        dispose();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerPressed(int x, int y, int id) {

    }

    @Override
    public void pointerDragged(int x, int y, int id) {

    }

    @Override
    public void pointerReleased(int x, int y, int id) {

    }

    public void onTextInput(String s) {

    }

    public void onSwipe(int deltaX, int deltaY) {

    }

    @Override
    public void onUserSelection(int requestCode, int responseType, String[] inputText) {

    }

    public final void updateFade(){
        if(timer.tick()){
            timer.stop();
            fadeStarted = true;
        }else{
            if(fadeStarted){
                if(alpha == 0){
                    ControllerManager.reset();

                    ViewGameplay.showLoadingScreen();

                    return;

                }
                // From 255 in steps of 2 alpha runs 253, 251 and on down to 1, then -1 clamps to 0
                // on the 128th step, and the next update shows the loading screen.
                alpha-=2;
                if(alpha<0){
                    alpha = 0;
                }
                // The text follows the black fill down so both vanish together.
                textAlpha = alpha;
            }
        }
        // Text fades in only while the timer runs; from 0 at 3 per update it reaches 255 after 85
        // updates and is clamped there.
        if(timer.isRunning()){
                textAlpha+=3;
            if(textAlpha > 255){
                textAlpha = 255;
            }

        }
    }


    public void dispose() {
        // Returns early while a dispose is already in progress; every reference is then released
        // and nulled.
        if (disposed) {
            return;
        }
        disposed = true;
        if (font != null) {
            font.dispose();
        }
        font = null;

        if (gameplay != null) {
            gameplay.clearSubViews();
        }
        gameplay = null;
        if (timer != null) {
            timer.dispose();
        }

        timer = null;
        introLines = null;

        disposed = false;
    }
}
