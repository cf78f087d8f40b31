/*
 * Runs the loading screen shown before gameplay. The first update call starts the platform loading
 * thread, and the next call runs the whole level load in one pass, reporting checkpoints through
 * reportProgress. reportProgress stores a target fill in the static loadProgress. paint eases
 * displayProgress toward that target by loadingSpeed and draws a bar cropped to match, and update
 * queues the decoration-animation screen once the eased value nears barWidth. The static loading
 * info set before construction picks the versus skeleton, whose name bones get labels, or the
 * plain one; init must run before update and paint, since it loads the bitmaps and sets barWidth.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.menu.ButtonSelector;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.cafe.ComboText;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenLoading extends Screen {
    public ButtonSelector buttonSelector;
    /**
     * Hashed animation names: the skeleton starts on the enter animation and, when that completes,
     * switches to the looping idle one.
     */
    public static final int enterLoadingId = PlatformService.hashString("enter_loading");
    public static final int idleLoadingId = PlatformService.hashString("idle_loading");
    /**
     * Target fill in the same units as barWidth, not a percentage; e.g. barWidth 400 at 30 percent
     * gives 120.
     */
    public static float loadProgress = 0f;
    public static String loadingLabel = "";
    public static int loadingIndex = -1;
    /**
     * Set by setLoadingInfo and cleared by clearLoadingInfo; the constructor reads it once to pick
     * the skeleton, and paint reads it every frame to draw the name labels.
     */
    public static boolean isCustomLoading = false;

    public Point barPosition;
    public Point centerPoint;
    public Bitmap backgroundBitmap;
    public Bitmap barFrameBitmap;
    public Bitmap loadingFillBitmap;
    public Bitmap barBitmap;
    public boolean disposed = false;
    /**
     * Eased bar value that paint moves toward loadProgress; update compares it with barWidth - 2
     * to decide when to leave the screen.
     */
    public float displayProgress;
    public TipMessage topTip;
    public TipMessage bottomTip;
    public boolean introDone;
    public boolean startedLoading;

    public Bone playerNameBone;
    public Bone aiNameBone;
    public SpineSkeleton skeleton;
    public int barWidth;
    public String lastLoadName;
    /**
     * Lerp factor paint uses each frame; update lowers it during the level load and raises it
     * again at the end.
     */
    public float loadingSpeed = 0.01f;
    public boolean finishedLoading = false;
    public float barFillRatio;
    public float progressSpeed;
    public static boolean screenActive;
    public static long atlasLoadTime;
    public float aspectScale;
    public GameFont loadingFont;
    public Bitmap leftPlaneBitmap;
    public Bitmap leftCornerBitmap;

    public ScreenLoading(int id, GameView gameView) {
        super(id, gameView); this.name = "screenLoading";
        // Height over width, kept only on tall screens: 2400x1080 gives 2.22, above 1.78, so 2.22
        // / 1.77 ≈ 1.25; 1920x1080 gives 0.56, which becomes 1.
        aspectScale = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();
        if (aspectScale > 1.78f)
            aspectScale = aspectScale / 1.77f;
        else
            aspectScale = 1f;

        SkeletonResources loadingSkeleton;
        // Custom loading must be set before construction, because the name bones are looked up
        // only on this branch and paint reads them whenever isCustomLoading is true.
        if (ScreenLoading.isCustomLoading()) {
            loadingSkeleton = new SkeletonResources("Images/GUI/LoadingScreen/vs", 0.7f);
            skeleton = new SpineSkeleton(this, loadingSkeleton);
            playerNameBone = skeleton.skeleton.findBone("playerName");
            aiNameBone = skeleton.skeleton.findBone("AIName");
        } else {
            loadingSkeleton = new SkeletonResources("Images/GUI/LoadingScreen", 0.72f);
            skeleton = new SpineSkeleton(this, loadingSkeleton);
        }
        // The enter animation plays once; animationStateCompleteOfSkeleton then switches to the
        // looping idle animation.
        skeleton.setAnimation(enterLoadingId, false);
    }

    /**
     * Restores the defaults, so the next loading screen built uses the plain skeleton with no
     * label.
     */
    public static void clearLoadingInfo() {
        isCustomLoading = false;
        loadingLabel = "";
        loadingIndex = -1;
    }
    /**
     * Call before the screen is constructed; paint draws the label at the AIName bone, and the
     * index is only stored for getLoadingIndex.
     */
    public static void setLoadingInfo(String label, int index) {
        loadingLabel = label;
        isCustomLoading = true;
        loadingIndex = index;
    }

    public static int getLoadingIndex() {
        return loadingIndex;
    }

    public static boolean isCustomLoading() {
        return isCustomLoading;
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update() {
        try {
            // The first call only starts the loading thread and returns, so loading work begins on
            // a later update call.
            if(!startedLoading) {
                Debug.v("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                startedLoading = true;
                return;
            }
            // Runs the whole load in a single call; finishedLoading is set near the end, so later
            // calls skip straight to the bar check below.
            if(!finishedLoading) {
                MetaLoopJsonInfo.applyPendingJson();
                LevelInfo.applyStoryData();
                if (CustomBulletManager.instance != null) CustomBulletManager.instance.refresh();

                GameManager.camera.reset(0);

                Debug.v("Creating Atlas");
                atlasLoadTime = PlatformService.getCurrentTimeMillis();
                // Frees any atlas left from an earlier load before the pools and bitmaps are built
                // again.
                if (Bitmap.isAtlasCreated()) {
                    Bitmap.disposeAll();
                }

                BulletTrailPool.createPool();
                lightningBoltPool.createPool();
                // Packing mode is switched around groups of loads, and each group sets the mode it
                // needs, so the order of these calls decides which mode each load runs under.
                Bitmap.setPacking(Bitmap.Packing.HUD);
                reportProgress(0);

                ConfettiGenerator.getInstance().setActive(false);

                Debug.v("Init Controller");
                ControllerManager.init(true);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.v("Loading loadConfigFiles");

                PlayerSupplies.loadSupplies();
                ViewGameplay.startTimeScaleTween(1f, 1, 0);
                ViewGameplay.loadConfigs();
                reportProgress(10);

                Debug.v("Loading loadGeneralBitmaps");
                BitmapCacher.loadGameplayResources();

                Debug.v("Loading loadViewGamePlayScreens");
                Bitmap.setPacking(Bitmap.Packing.NONE);
                HUDManager.load();
                createGameplayScreens();
                reportProgress(15);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.v("Loading initObjectPools");

                Debug.v("Loading initVFXPool");
                VFX.initVFXPool();
                VFXTrail.initVFXPool();
                SpriteVFX.initVFXPool();

                // Low-end devices load the lowEnd variants of the same two confetti frame sets.
                if (Game.isLowEndDevice()) {
                    SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/sideConfetti/lowEnd/1"));
                    SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/confetti/lowEnd/2"));
                } else {
                    SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/sideConfetti/1"));
                    SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/confetti/2"));
                }

                reportProgress(20);

                Debug.v("Loading initAdditiveVFXPool");
                AdditiveVFX.initAdditiveVFXPool();
                FireVFX.initFireVFXPool();
                Debug.v("Loading initFireVFXPool");

                Debug.v("loading Sounds");
                SoundManager.loadLudoSounds();
                reportProgress(23);
                SoundManager.loadNone();
                SoundManager.loadLudoCoreSounds();
                SoundManager.loadBulletHitSound();
                SoundManager.loadExplosionSound();
                reportProgress(25);
                ViewGameplay.clearStaticReferences();
                BurstingConfettiGenerator.getInstance().setActive(false);
                Debug.v("Loading initializePolygonMap");

                PlayerInventory.clearDefaultInventory();

                PlayerProfile.updateCashMultiplier();
                reportProgress(30);

                Bitmap.setPacking(Bitmap.Packing.HUD);

                // Slows the bar while the level loads, so the jump to 80 creeps instead of
                // leaping; e.g. a 300-unit gap closes by about 0.3 per frame at factor 0.001.
                loadingSpeed = 0.001f;
                reportProgress(80);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                ScoreManager.resetCounters();
                ComboText.createPool();
                Game.preloadVideo();
                ViewGameplay.loadLevel();
                QuickShop.init();
                ScoreManager.startLevelTimer();
                HUDManager.activate();

                reportProgress(95);

                // Restores the normal easing once the heavy level setup has finished.
                loadingSpeed = 0.01f;

                // Runs after loadLevel, so supplies and inventory go to the players the query
                // holds at that point.
                for (Iterator it = ViewGameplay.playerQuery.getPlayers().iterator(); it.hasNext(); ) {
                    Player player = (Player) it.next();
                    PlayerSupplies.applySupplies(player);
                    PlayerInventory.assignInventory(player);
                }

                ViewGameplay.restoreCheckpointAudio();
                reportProgress(100);

                CameraController.setFromCheckpoint(ViewGameplay.checkpointInfo != null);
                ControllerManager.assignController(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().controllerId);
                Debug.v("Loading ScoreManager");

                Bitmap.setPacking(Bitmap.Packing.NONE);

                InputToGameMapper.setLocked(false);
                // A value of 105 puts loadProgress above barWidth (420 for barWidth 400), so the
                // eased displayProgress can cross barWidth - 2 and trigger the switch below.
                reportProgress(105);
                ParticleEffect.resetPools();

                // Speeds up the final easing; if the display is already within 5 units of the
                // target, factor 1 is used instead.
                loadingSpeed = 0.1f;
                if (Math.abs(displayProgress - loadProgress) < 5)
                    loadingSpeed = 1;

                finishedLoading = true;

                if (GameGDX.isReady) {
                    ControllerManager.checkConnectedControllers();
                }
                PlatformService.resetGameFlags();
            }
        }
        catch (Exception e){
            // On failure the game flags are reset only when this is the recorded loading thread or
            // no loading thread is recorded; finishedLoading stays false, so a later update call
            // runs the load again.
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            Thread loadingThread = GameGDX.instance.loadingThread;
            if (loadingThread != null) {
                if (loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.resetGameFlags();
                }
            } else {
                PlatformService.resetGameFlags();
            }
            e.printStackTrace();
            return;
        }

        // Switch to gameplay once the displayed bar has (almost) filled up
        if (displayProgress > barWidth - 2) {
            // Packing is set to NONE before handing over; the screen queued here is the
            // decoration-animation screen built by createGameplayScreens during loading.
            Bitmap.setPacking(Bitmap.Packing.NONE);

            sendLevelStartEvent();
            ViewGameplay.setPendingScreen(ViewGameplay.decorationAnimScreen);
        }
    }

    public void onTextInput(String text) {

    }

    @Override
    public void onUserSelection(int id, int option, String[] strings) {

    }

    public static void onLoadingSetup() {

    }

    /**
     * Logs Level_Start with the coin total, current level id and last unlocked level; lives and
     * attempt are fixed to NA, and any exception is caught and only logged.
     */
    public final void sendLevelStartEvent() {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("lives", "NA");
            data.put("currency", ScoreManager.getTotalCoins() + "");
            data.put("level", LevelInfo.getCurrentLevel().getId() + "");
            data.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());
            data.put("attempt", "NA");
            AnalyticsManager.logEvent("Level_Start", data, false);

        } catch (Exception ex) {
            Debug.v("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Builds the gameplay sub-screens with fixed ids and stores them in static ViewGameplay
     * fields; update later queues decorationAnimScreen, so this must run first.
     */
    public final void createGameplayScreens() {
        ViewGameplay.pauseScreen = new ScreenPause(401, gameView);
        ViewGameplay.exitScreen = new ScreenLevelClear(404, gameView);
        ViewGameplay.afterAdScreen = new ScreenGameOver(405, gameView);

        ViewGameplay.settingsScreen = new ScreenFadeOut(410, gameView);
        ViewGameplay.bossFightScreen = new ScreenBossFight(413, gameView);
        ViewGameplay.shopScreen = new ScreenReset(406, gameView);
        ViewGameplay.decorationAnimScreen = new ScreenDecorationAnim(423, gameView);
    }

    /**
     * Converts a percent checkpoint to bar units. E.g. barWidth 400 and target 120 (30%):
     * reportProgress(20) sees 20 < 30 and returns, while reportProgress(80) sets 320.
     */
    public void reportProgress(int i) {
        // Logging is skipped while a video reward is shown.
        if(!Game.isVideoRewardShown)
            Debug.v("Loading Thread " + Thread.currentThread().getName() + " percent " + i);
        // Progress never moves backwards; loadProgress is stored in bar-width units
        if (i < (loadProgress * 100f) / barWidth)
            return;

        loadProgress = barWidth * (i / 100f);
    }

    /**
     * Releases each owned point, bitmap, skeleton, font, tip and selector, null-checking each one
     * and then nulling it, so a later call finds nothing left to release; onExit and deallocate
     * both call it.
     */
    public void dispose() {
        if (disposed)
            return;

        disposed = true;

        if (barPosition != null)
            barPosition.release();
        barPosition = null;

        if (centerPoint != null)
            centerPoint.release();
        centerPoint = null;

        if (loadingFillBitmap != null)
            loadingFillBitmap.dispose();
        loadingFillBitmap = null;

        if (barFrameBitmap != null)
            barFrameBitmap.dispose();
        barFrameBitmap = null;

        if (backgroundBitmap != null)
            backgroundBitmap.dispose();
        backgroundBitmap = null;

        if (barBitmap != null)
            barBitmap.dispose();
        barBitmap = null;

        if (leftPlaneBitmap != null)
            leftPlaneBitmap.dispose();
        leftPlaneBitmap = null;

        if (leftCornerBitmap != null)
            leftCornerBitmap.dispose();
        leftCornerBitmap = null;

        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

        if (loadingFont != null)
            loadingFont.dispose();
        loadingFont = null;

        if (topTip != null)
            topTip.deallocate();
        topTip = null;

        if (bottomTip != null)
            bottomTip.deallocate();
        bottomTip = null;

        if (buttonSelector != null)
            buttonSelector.release();
        buttonSelector = null;
        disposed = false;
    }

    @Override
    public void deallocate() {
        // Frees the screen's own resources before handing the screen to the deallocator.
        dispose();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        // Only the end of the one-shot enter animation is handled; the idle animation loops, so
        // nothing follows it.
        if (animId == enterLoadingId) {
            skeleton.setAnimation(idleLoadingId, true);
        }
    }

    @Override
    public void onEnter() {
        // Music is suspended for the whole load, and screenActive lets other code see that the
        // loading screen is up.
        MusicManager.suspendMusic();
        screenActive = true;
        lastLoadName = null;
    }

    @Override
    public void onExit() {
        // Leaving the screen frees all its bitmaps and the skeleton, so the screen needs init
        // again before it is painted.
        dispose();
        screenActive = false;
    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void init() {
        // Loads the screen's own bitmaps with packing NONE; exceptions from these loads are
        // printed and not rethrown.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            introDone = false;
            backgroundBitmap = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            loadingFillBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            leftPlaneBitmap = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            leftCornerBitmap = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            barFrameBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            barBitmap = new Bitmap("Images/GUI/LoadingScreen/bar.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        centerPoint = new Point(GameManager.worldWidth * 0.5f, GameManager.worldHeight * 0.9f);

        // Bar x is the center minus half the frame width plus six fill-bitmap widths; y sits at 80
        // percent of world height.
        barPosition = new Point(centerPoint.x - barFrameBitmap.getWidth() / 2f + (loadingFillBitmap.getWidth() * 6), GameManager.worldHeight * 0.80f);

        // The frame width sets barWidth, the unit used by loadProgress, displayProgress and the
        // exit check.
        barWidth = barFrameBitmap.getWidth();
        loadProgress = 0;
        // E.g. barWidth 400 gives 0.2 per step.
        progressSpeed = barWidth * 0.0005f;
    }

    public void onStateChanged(int prevState) {

    }

    public void onVisibilityChanged(int visibility) {

    }

    public void onReset() {

    }

    public void updateProgress(PolygonSpriteBatch polygonSpriteBatch) {
        // Clamps the target to the bar, e.g. 420 from the 105 checkpoint becomes 400.
        loadProgress = loadProgress > barWidth ? barWidth : loadProgress;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        // Background is centered on the world, with aspectScale as the last scale argument, so it
        // stretches only on tall screens.
        Bitmap.drawBitmap(polygonSpriteBatch, backgroundBitmap, GameManager.worldWidth / 2f - backgroundBitmap.getWidth() / 2f, GameManager.worldHeight / 2f - backgroundBitmap.getHeight() / 2f, backgroundBitmap.getWidth() / 2f, backgroundBitmap.getHeight() / 2f, 0, 1, aspectScale);

        // Eases the shown value toward the target by loadingSpeed each frame; the crop and the
        // exit check in update both read the result.
        displayProgress = Utility.lerp(displayProgress, loadProgress, loadingSpeed);
        barFillRatio = displayProgress / loadingFillBitmap.getWidth();
        // Fraction of the bar to draw: displayProgress 200 of barWidth 400 crops the bar bitmap to
        // half its width.
        float ratio = (float) displayProgress / barWidth;

        Bitmap.drawBitmap(polygonSpriteBatch, barBitmap, GameManager.worldWidth / 2 - barBitmap.getWidth() / 2,
                GameManager.worldHeight * 0.90f - barBitmap.getHeight() / 2,
                0, 0, (int) (barBitmap.getWidth() * ratio), barBitmap.getHeight(), 255, 255, 255, 255, barBitmap.getWidth() / 2, barBitmap.getHeight() / 2,  0, 1, 1);

        // The skeleton is re-centered and advanced every frame before rendering.
        skeleton.skeleton.setX(GameManager.worldWidth / 2);
        skeleton.skeleton.setY(GameManager.worldHeight / 2);
        skeleton.updateFrame();
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

        if(isCustomLoading()) {
            // The versus layout shows YOU at the player bone and the stored label at the AIName
            // bone, each scaled by its bone.
            Game.timerFont.draw(polygonSpriteBatch, "YOU", playerNameBone.getWorldX(), playerNameBone.getWorldY(), playerNameBone.getWorldScaleX());
            Game.timerFont.draw(polygonSpriteBatch, "" + loadingLabel, aiNameBone.getWorldX(), aiNameBone.getWorldY(), aiNameBone.getWorldScaleX());
        }

        // The current level id is drawn only in debug mode; any failure reading it is printed and
        // ignored.
        if (!Debug.debugMode)
            return;
        try {
            Bitmap.drawString(polygonSpriteBatch, "" + LevelInfo.getCurrentLevel().getId(), 100.0f, 100.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
