/*
 * Shows a loading screen, a centred background and a looping Spine animation, while Ludo or Snakes
 * and Ladders game data is loaded over several update calls. The first update only starts the
 * platform loading thread. A later update loads configs, sounds, VFX pools, the HUD and the board
 * for whichever gameplay view owns the screen. It then counts the session, applies offline level
 * rules, starts music and resets platform flags. After that, an update sends the Level_Start
 * analytics event and clears the pending screen so the gameplay view takes over.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.HudManagerLudoGame;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;

/**
 * Loading screen to load the data for level
 */
public class ScreenLoadingLudoGame extends Screen {

    /**
     * Stays false until the whole loading block in update succeeds; while false, update reruns
     * that block instead of sending analytics and leaving the screen.
     */
    public boolean gameDataLoaded;
    /**
     * Makes the first update only start the platform loading thread and return; loading itself
     * begins on a later update.
     */
    public boolean loadingThreadStarted;

    public Bitmap background;
    public SpineSkeleton loadingSkeleton;
    public GameFont nameFont;
    public Bone hudBone;
    /**
     * The bone's Y as captured in the constructor; paint subtracts GameGDX.currentOffset from this
     * fixed base each frame, so the offset never accumulates.
     */
    public float hudBoneBaseY;

    /**
     * Constructor for ScreenLoadingLudoGame
     */
    public ScreenLoadingLudoGame(int priority, GameView view){
        super(priority, view);
        this.name = "ScreenLoading";
        background = new Bitmap("Images/GUI/backgrounds/bg_gui.png");
        try {
            // If the font fails to load, the error is printed and nameFont stays null.
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        SkeletonResources loadingSkeletonResources;
        // Both skeleton variants are scaled by ScreenViewLoadingHelper.progressFactor; the
        // platform flag only picks which skeleton is loaded.
        if (PlatformService.useSimpleLoadingAnimation()) {
            loadingSkeletonResources = new SkeletonResources("Images/GUI/loadingWithoutDice_skeleton", ScreenViewLoadingHelper.progressFactor);
        } else {
            loadingSkeletonResources = new SkeletonResources("Images/GUI/loadingDice_skeleton", ScreenViewLoadingHelper.progressFactor);
        }
        loadingSkeleton = new SpineSkeleton(this, loadingSkeletonResources);
        loadingSkeleton.playAnimation("idle", true);
        // This centers the skeleton on half of worldWidth and worldHeight, the same point the
        // background is centered on in draw.
        loadingSkeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        // The skeleton must contain a bone named hudBone, since paint and the next lines use it
        // without a null check.
        hudBone = loadingSkeleton.skeleton.findBone("hudBone");
        // The base Y is read only after the idle animation has been applied by two frame updates.
        loadingSkeleton.updateFrame();
        loadingSkeleton.updateFrame();
        hudBoneBaseY = hudBone.getY();
    }

    @Override public void paint(PolygonSpriteBatch spriteBatch){
        // Centres the background at its own size, so any overflow is split evenly: a 1920 wide
        // image in a 1280 wide world is drawn at x = 640 - 960 = -320.
        Bitmap.drawBitmap(spriteBatch, background, GameManager.worldWidth / 2f - background.getWidth() / 2f, GameManager.worldHeight / 2f - background.getHeight() / 2f, background.getWidth() / 2f, background.getHeight() / 2f, 0, 1, 1);
        // Set before updateFrame so the rendered pose includes the offset; with a base of 100 and
        // an offset of 20 the bone sits at 80.
        hudBone.setPosition(hudBone.getX(), hudBoneBaseY - GameGDX.currentOffset);
        loadingSkeleton.updateFrame();
        SpineSkeleton.render(spriteBatch, loadingSkeleton.skeleton);

    }
    public void onActivate(){

    }
    @Override public void onBackPressed(){

    }
    @Override public void deallocate(){

    }
    @Override public void onResume(){

    }
    public void onStart(){

    }
    @Override public void onPause(){

    }
    public void onTouchDragged(int x, int y, int pointer){

    }
    public void onShow(){

    }
    @Override public void update() {
        // Any exception thrown by the steps below goes to the catch at the end, which leaves
        // gameDataLoaded unchanged.
        try {
            if (!loadingThreadStarted) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                loadingThreadStarted = true;
                return;
            }

            if (!gameDataLoaded) {
                // If any step here throws, gameDataLoaded stays false and the whole sequence
                // starts again from the top on the next update.
                RemoteConfigReader.loadAll();
                BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
                SoundManager.loadLudoSounds();
                SpriteVFX.initVFXPool();
                BitmapCacher.loadVFX(false);
                VFX.initVFXPool();
                BitmapCacher.loadGameplayViewResources();
                BurstingConfettiGenerator.getInstance().setActive(false);
                HudManagerLudoGame.init();
                RemoteConfigReader.loadMiscValues();
                // Any view that is not a LudoGamePlayView is treated as snakes and ladders, and
                // its static instance is used rather than gameView.
                if (gameView instanceof LudoGamePlayView) {
                    LudoGamePlayView.instance.initializeBoard();
                    initLudoPlayView(LudoGamePlayView.instance);
                } else {
                    SnakesAndLaddersGamePlayView.instance.loadBoardData();
                    initSnakesPlayView(SnakesAndLaddersGamePlayView.instance);
                }
                // Set before the session counter, offline wallet and music steps, so a failure in
                // those steps does not make the next update reload the data.
                gameDataLoaded = true;
                // Only pass-and-play, vs-computer and snakes-and-ladders starts count toward
                // Game.sessionCounter.
                if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay || GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer || GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder) {
                    Game.sessionCounter++;
                }
                // A config failure is printed and ignored, and loading carries on.
                try {
                    OfflineLevelWallet.loadConfig(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The offline level is used only when there is no internet connection and the mode
                // is one of the three local modes.
                if (!Utility.isInternetConnected())
                    if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay || GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer || GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder) {
                        OfflineLevelWallet.useOfflineLevel();
                }
                MusicManager.startMusic();


                PlatformService.resetGameFlags();
                // Returning here delays analytics and the screen change until the following
                // update.
                return;
            }
        }catch (Exception e){
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            // Flags are reset only when the exception came from the loading thread itself, or when
            // no loading thread exists.
            Thread loadingThread = GameGDX.instance.loadingThread;
            if (loadingThread != null) {
                if (loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.resetGameFlags();
                }
            } else {
                PlatformService.resetGameFlags();
            }
            if (Debug.debugMode) {
                e.printStackTrace();
            }

            // Returning skips analytics; the saved flags decide what the next update retries.
            return;
        }

        // Reached only after an update in which both flags are already true.
        sendLevelStartAnalytics(gameView);
        if (gameView instanceof LudoGamePlayView) {
            // Clearing the next screen leaves the loading screen. Only the Ludo view gets
            // resetTurnTimer called here.
            LudoGamePlayView.setPendingScreen(null);
            ((LudoGamePlayView) gameView).resetTurnTimer();
        } else {
            // The snakes view clears its next screen through queueScreen rather than
            // setPendingScreen.
            SnakesAndLaddersGamePlayView.queueScreen(null);
        }
    }
    public void onMessage(String msgName){

    }
    public void onCommand(int command, int value, String[] additionalData){

    }
    public void onTouchDown(int x, int y, int pointer){

    }
    public void onTouchUp(int x, int y, int pointer){

    }
    /**
     * Gathers wallet, streak and mode data into one Level_Start event; any exception only prints a
     * debug line and no event is sent.
     */
    public static void sendLevelStartAnalytics(GameView playView) {
        try{
            DictionaryKeyValue<String,String> param = new DictionaryKeyValue<>();
            // The wallet 1 balance is cut to an int, so 1234.9 becomes "1234".
            param.put("currency", "" + (int) PlayerWallet.getBalance(1));
            param.put("streak", "" + PlayerDataLudoGame.getStreak());
            param.put("streakSnL", "" + PlayerDataLudoGame.getStreakSnL());

            String baseMode = ScreenWinner.getGameModeName(playView,true);

            String secondaryMode = ScreenWinner.getGameModeName(playView,false);

            param.put("totalPlayers", ScreenWinner.getTotalPlayers(playView));
            param.put("baseGameMode", baseMode);
            param.put("secondaryGameMode", secondaryMode);
            param.put("wins", ScreenWinner.getWins(playView));
            param.put("losses", ScreenWinner.getLosses(playView));
            AnalyticsManager.logEvent("Level_Start", param,false);
            // Shows the base and secondary mode names on the debug overlay, with 10000 as the
            // display duration.
            DebugScreenDisplay.showMessage("Level_StartBase "+baseMode+"Secondary "+secondaryMode,10000);
        }catch(Exception e){
            Debug.print("Error While Creating Analytics Level clear Event");
        }
    }
    public void onKeyDown(int keyCode){

    }
    public void onKeyUp(int keyCode){

    }
    @Override public void onResize(int width, int height){

    }

    /**
     * Called from update only after the Ludo board has been initialized.
     */
    public void initLudoPlayView(LudoGamePlayView p) {
        p.createScreens();
    }

    /**
     * Called from update only after the snakes board data has been loaded.
     */
    public final void initSnakesPlayView(SnakesAndLaddersGamePlayView p) {
        p.createScreens();
    }

    public void drawUnderlay(PolygonSpriteBatch polygonSpriteBatch) {

    }
}
