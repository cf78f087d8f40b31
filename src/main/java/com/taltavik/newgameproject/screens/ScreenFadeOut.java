/*
 * Fades the gameplay map to black and then starts the first level. onEnter starts a 2-unit timer
 * during which only the polygon map is drawn; when it fires, a black fill begins at alpha 0 and
 * rises by 2 per update. At full opacity the current level is hidden, level 1 is started and
 * unlocked, and a new view is pushed.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen {
    public Timer timer;
    public ViewGameplay gameplay;
    public int alpha;
    public boolean started;
    public boolean disposed = false;

    public ScreenFadeOut(int id, GameView gameView) {
        super(id, gameView);
        this.gameplay = (ViewGameplay) gameView;
    }

    @Override
    public void onEnter() {
        // A fresh timer on every entry, so re-entering restarts the wait; started is cleared so no
        // fill shows until the wait ends.
        timer = null;
        started = false;
        timer = new Timer(2);
        timer.start();
    }

    @Override
    public void onExit() {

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
        PolygonMap.getInstance().paint(batch);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The fill is drawn only after the wait, so the map is fully visible at first.
        if(started){
            Bitmap.fillRect(batch, 0, 0, GameManager.worldWidth, GameManager.worldHeight, 0, 0, 0, alpha);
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
            started = true;
            alpha = 0;
        }else{
            if(started){
                // From 0 in steps of 2 alpha runs 2, 4 and on up to 254, then 256 clamps to 255 on
                // the 128th step, and the next update takes this branch.
                if(alpha == 255){
                    LevelInfo.getCurrentLevel().setHidden(true);
                    LevelInfo.startLevelById(1);
                    LevelInfo.unlockFirstLevel();
                    Game.pushView(506);
                    // Returning skips any further fade step on this update.
                    return;
                }
                alpha+=2;
                if(alpha>255){
                    alpha = 255;
                }

            }
        }
    }

    /**
     * Returns early while a dispose is already in progress; the timer is released, the gameplay
     * view's sub-views are cleared and both references are nulled.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;

        if (gameplay != null) {
            gameplay.clearSubViews();
        }
        gameplay = null;
        if (timer != null) {
            timer.dispose();
        }

        timer = null;

        disposed = false;
    }
}
