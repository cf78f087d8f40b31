/*
 * Shows a loading screen, a background bitmap with an idle Spine skeleton on top, while update
 * steps through starting the platform loading thread, running the onLoaded task and then leaving
 * through showScreen. The constructor builds the skeleton and records the hud bone's baseline Y,
 * init loads the background, and paint shifts that bone by GameGDX.currentOffset each frame. The
 * flags loadingThreadStarted, loadingFinished and exitDone record the step reached, so each step
 * runs once across successive update calls.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenViewLoadingHelper extends Screen {
    public Runnable onLoaded;
    public SpineSkeleton skeleton;
    public Bone hudBone;
    public boolean loadingThreadStarted;
    public boolean loadingFinished;
    public GameFont nameFont;
    public Bitmap background;
    public final float hudBoneY;
    public static float progressFactor = 0.25f;
    public boolean exitDone = false;

    public ScreenViewLoadingHelper(Runnable onloadedGameResources , GameView c) {
        super(437, c);
        onLoaded = onloadedGameResources;
        this.name = "ScreenViewLoadingHelper";
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapCacher.loadLoadingSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.loadingSkeleton);
        skeleton.playAnimation("idle", true);
        // The skeleton is centred on (worldWidth / 2, worldHeight / 2), the same point paint centres
        // the background on.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        hudBone = skeleton.skeleton.findBone("hudBone");

        // Two frames are advanced before the bone is read, so hudBoneY is taken after the idle
        // animation has gone through updateFrame; paint always subtracts the offset from this
        // fixed baseline, so the shift never builds up across frames.
        skeleton.updateFrame();
        skeleton.updateFrame();
        hudBoneY = hudBone.getY();

    }
    @Override
    public void keyPressed(int gameState) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch pbg) {

    }

    @Override
    public void paint(PolygonSpriteBatch pbg) {

        // background is assigned only in init, so paint relies on init having run first; the image
        // is centred by subtracting half its width and height from the world centre.
        Bitmap.drawBitmap(pbg, background, GameManager.worldWidth / 2.0f - background.getWidth() / 2.0f, GameManager.worldHeight / 2.0f - background.getHeight() / 2.0f, background.getWidth() / 2.0f, background.getHeight() / 2.0f, 0, 1, 1);
        // Example: with hudBoneY 40 and currentOffset 12 the bone is placed at Y 28 and keeps its
        // X, before the skeleton is advanced and rendered.
        hudBone.setPosition(hudBone.getX(), hudBoneY-GameGDX.currentOffset);
        skeleton.updateFrame();
        SpineSkeleton.render(pbg, skeleton.skeleton);
    }

    @Override
    public void onUserSelection(int message, int param, String[] extraInfo) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void update() {
        // One step per frame: start the loading thread, then run the loading task, then leave this screen once.
        try{
            if(!loadingThreadStarted){
                Debug.print("loading screen startLoadingThread");
                // Returning here delays onLoaded to the next update, one frame after
                // startLoadingThread.
                PlatformService.startLoadingThread();
                loadingThreadStarted =  true;
                return;
            }else if( !loadingFinished){
                // loadingFinished is set only after onLoaded returns, so a task that throws goes
                // to the catch block instead.
                onLoaded.run();
                loadingFinished = true;
                PlatformService.resetGameFlags();
                return;
            }
        }catch (Exception e){
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            // A failure before the thread started leaves both flags false, so the next update
            // retries startLoadingThread; a failure in onLoaded marks loading finished, so the
            // next update moves on to leaving the screen.
            if (loadingThreadStarted)
                loadingFinished = true;
            Thread thread = GameGDX.instance.loadingThread;
            // resetGameFlags is called here only when the caller is the loading thread itself or
            // when no loading thread exists.
            if(thread!=null){
                if(thread.getId() == Thread.currentThread().getId())
                    PlatformService.resetGameFlags();
            } else {
                PlatformService.resetGameFlags();
            }
            return;
        }

        if(!exitDone) {
            // First-time players, with no wins and no losses, are sent to the menu's
            // pvpSettingsScreen unless RemoteConfigReader.showAllOptions is set; everyone else
            // gets showScreen(null, false).
            if ((gameView instanceof LudoMenuView) && (PlayerDataLudoGame.getWins() == 0 && PlayerDataLudoGame.getLosses() ==0) && (!RemoteConfigReader.showAllOptions))
                gameView.showScreen(((LudoMenuView)gameView).pvpSettingsScreen, false);
            else
                gameView.showScreen(null, false);
        }
        // exitDone is set on every pass after the loading steps, but showScreen is reached only on
        // the first of them.
        exitDone = true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void init() {background = new Bitmap("Images/GUI/backgrounds/bg_gui.png");}

    @Override
    public void onPause() {
    }

    @Override
    public void pointerPressed(int pointerId, int ix, int iy) {
    }

    @Override
    public void pointerReleased(int pointerId, int ix, int iy) {
    }

    @Override
    public void pointerDragged(int pointerId, int ix, int iy) {
    }

    @Override
    public void deallocate() {
        // The null check covers deallocate being called when init never loaded the background.
        if(background != null)
            background.dispose();
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void keyReleased(int gameState) {

    }
}
