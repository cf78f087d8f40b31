/*
 * Runs the gameplay view: one static current screen (loading, pause, exit, shop and others) either
 * covers the running map or is null, and every input, update and paint call branches on that.
 * Screen changes are queued with setPendingScreen and applied by switchPendingScreen at the next
 * onFrameStart, which then advances either the map's game logic or the screen. A static time-scale
 * tween sets player speed, world time scale, particle frame rate and music volume step by step.
 * Teardown runs through deallocate, clearSubViews and releaseResources. These free screens, timers
 * and many other classes' static fields, then re-initialise some of them for the next session.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GridBlocker;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.CafeCornerCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.player.PowerUpButtons;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;

/**
 * Most state is static so other classes can reach it without a reference; the constructor stores
 * itself in instance, and the static helpers read the last constructed view through it.
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener {
    /**
     * Created in the constructor and nulled by clearSubViews and releaseResources; getPlayer reads
     * through it, so player lookups depend on it being set.
     */
    public static PlayerQuery playerQuery;
    public static HealthBar healthBar1;
    public static HealthBar healthBar2;
    /**
     * Reset to false at the start of every pointer release; nothing in this class sets it to true.
     */
    public static boolean touchConsumed;
    public static Entity cachedEntity;
    public static Screen savedScreenL;
    public static Screen savedScreenM;
    public static CameraObject cameraObject;
    public static CheckpointInfo checkpointInfo;
    /**
     * Shown by drawDebugInfo only while non-null and debug mode is on; set back to null when
     * debugBlinkTimer fires.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugTitle;
    /**
     * Set together with pendingScreen by setPendingScreen and cleared by switchPendingScreen once
     * the switch is done, so a pending null screen can still mean "switch back to plain gameplay".
     */
    public static boolean screenSwitchPending;
    public static Screen pendingScreen;
    /**
     * Advanced by a fixed 16 per frame in updateTimeScaleTween and compared against tweenDuration
     * times 1000, so it counts steps of the tween, not measured time.
     */
    public static int tweenElapsed;
    /**
     * Start and target values for the cubic tween; start values are sampled from
     * Player.defaultScale and timeScale when startTimeScaleTween begins.
     */
    public static float tweenStartSpeed;
    public static float tweenStartScale;
    public static boolean tweenActive;
    public static float tweenTargetSpeed;
    public static float tweenTargetScale;
    public static float tweenDuration;

    public static boolean debugToggle;
    /**
     * Started by resetAdTimer; when it fires in onFrameStart it stops itself and triggers
     * showMiddleAd unless the current screen has id 404.
     */
    public static final Timer adTimer = new Timer(1.3f);
    /**
     * Null means plain gameplay with the map running; any non-null value takes over update, paint
     * and most input routing.
     */
    public static Screen currentScreen;
    public static Screen pauseScreen;
    public static Screen afterAdScreen;
    public static Screen exitScreen;
    public static Screen quitConfirmScreen;
    public static Screen settingsScreen;
    public static Screen fadeInScreen;
    public static Screen bossFightScreen, decorationAnimScreen;
    public static Screen gameOverScreen;
    public static Screen shopScreen;
    public static Screen overlayScreen;
    public static Screen tutorialScreen;
    public static Screen cachedScreenA;
    public static Screen cachedScreenB;
    public static Screen cachedScreenC;
    public static Screen cachedScreenD;
    public static Screen cachedScreenE;
    public static Screen cachedScreenF;
    /**
     * Checked in drawDebugInfo to decide when the debug label has been shown long enough to be
     * cleared.
     */
    public static Timer debugBlinkTimer = new Timer(1.0f);
    /**
     * World time multiplier; applyTimeScale also feeds it to the particle engine as a frame rate
     * of 60 divided by this value, so 0.5 gives 120.
     */
    public static float timeScale = 1f;
    public static ViewGameplay instance = null;

    public GUIObject guiObject;
    public GameFont hudFont;
    public Timer startupTimer = new Timer(2.0f);
    /**
     * Re-entry guard for clearSubViews; true only while that method is freeing screens.
     */
    public boolean disposing = false;
    public PlayerStoppingDetector stoppingDetector;
    public PowerUpButtons[] powerUpButtons;
    public Timer clickCooldown; // prevents a single tap from triggering multiple gameObjects

    /**
     * Ordering matters here: instance is assigned before the first screen is created, because
     * showLoadingScreen passes instance to the new ScreenLoading. When profile data is already
     * loaded the loading screen is shown straight away. Otherwise a fade-in screen is queued and
     * switched in at once, without waiting for the first frame.
     */
    public ViewGameplay() {
        super("ViewGameplay");

        ListsToDisposeLists.addToDisposeList = true;
        playerQuery = new PlayerQuery();
        GUIGameView.currentView = null;
        PlatformService.onGameplayStart();
        Sound.lastPlayedTime = 0L;
        viewId = 500;

        instance = this;

        if (PlayerProfile.dataLoaded) {
            showLoadingScreen();
        } else {
            fadeInScreen = new ScreenFadeIn(415, this);
            setPendingScreen(fadeInScreen);
            switchPendingScreen();
        }

        stoppingDetector = new PlayerStoppingDetector();

        GameGDX.instance.resumeAudio();

        // The array starts empty and initPowerUpButtons resets it to empty again, so within this
        // class the power-up loops have no buttons to visit unless another class fills the public
        // field.
        powerUpButtons = new PowerUpButtons[0];
        // A 0.1 second gap after any game-object click, checked in onPointerReleased and stopped
        // in updateGameLogic when it ticks.
        clickCooldown = new Timer(0.1f);
        initPowerUpButtons();
        initFont();

    }

    /**
     * Called by switchPendingScreen when the pending screen is null, marking the return to live
     * gameplay.
     */
    public static void resetGameManager() {
        GameManager.onAdDismissed();
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    public static Player getPlayer() {
        return playerQuery.getPlayer();
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Nulls the static collections of the cafe classes and resets their counters to starting
     * values (-1 or 0) so the next session rebuilds them. Power-up counts are kept only when the
     * splash is enabled.
     */
    public static void clearStaticReferences() {

        if (!Game.isSplashEnabled)
            PowerUp.powerUpCounts = null;

        CafeFoodContainer.allContainers = null;
        CafeFoodContainer.allCafeContainers = null;
        CafeFoodContainer.baseFoodNames = null;
        CafeFoodContainer.registeredFoods = null;
        CafeFoodContainer.foodPool = null;
        CafeFoodContainer.foodPicker = null;

        FoodOrderPanel.panels = null;

        CafeFoodOrder.allOrders = null;
        CafeFoodOrder.orderQueues = null;
        FoodOrderPanel.soundIndex = -1;
        FoodOrderPanel.spawnCounter = 0;

        CafeDustBin.instance = null;

        CornerCustomer.allCustomers = null;
        CornerCustomer.activeCustomers = null;
        CornerCustomer.customerCounter = -1;

        HUDPlayerInfo.vfxYOffset = 0;
    }

    /**
     * Loads the current level's map under id 101 through EntityCreatorAlphaGuns2, creates all of
     * its objects, then points the camera at the player. The player must therefore exist once
     * createAllObjects returns. The result is always true.
     */
    public static boolean loadLevel() {
        PolygonMap polygonMap = PolygonMap.createInstance();
        polygonMap.load(101, new String[]{LevelInfo.getMapPath(LevelInfo.getCurrentLevel())}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());

        polygonMap.createAllObjects();
        CameraController.setFollowTarget(ViewGameplay.getPlayer());
        return true;
    }

    public static void loadConfigs() {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        Bullet.loadBulletPools("Configs/GameObjects/Bullets/BulletPool.csv");
    }

    /**
     * Restores a checkpoint by name: it plays the saved music node and activates each saved
     * switch, looking each one up in PolygonMap.entityByName and casting it. Nothing happens when
     * no checkpoint is stored.
     */
    public static void restoreCheckpointAudio() {
        if (checkpointInfo != null) {
            String musicName = checkpointInfo.getMusicName();
            if (musicName != null) ((MusicNode) PolygonMap.entityByName.get(musicName)).playMusic();
            String[] switches = checkpointInfo.getSwitchNames();
            for (int i = 0; switches != null && i < switches.length; i++) {
                Switch_v2 currentSwitch = (Switch_v2) PolygonMap.entityByName.get(switches[i]);
                currentSwitch.activate();
            }
        }
    }

    /**
     * Changes Game.unitScale only when entering or leaving normal speed. If the current and the
     * requested time scale both differ from 1, it returns early. Example: at timeScale 1, a call
     * with (1, 0.5) sets unitScale to 0.3. A later call with (1, 0.25) while still at 0.5 changes
     * nothing. A call with (1, 1) sets it back to 1.0.
     */
    public static void adjustMusicVolume(float playerScale, float timeScale) {
        if (ViewGameplay.timeScale != 1 && timeScale != 1) {
            return;
        }

        if (playerScale == 1 && timeScale == 1) {
            if (PlayerProfile.isMusicEnabled()) {
                Music music = MusicManager.currentMusic;
                if (music != null) {
                    // The music's current volume is passed back into MusicManager.setVolume right
                    // after unitScale changes, so the new scale is applied to the playing track.
                    float musicVolume = music.getVolume();
                    Game.unitScale = 1.0f;
                    MusicManager.setVolume(musicVolume);
                }
            }
        } else {
            if (PlayerProfile.isMusicEnabled()) {
                Music music = MusicManager.currentMusic;
                if (music != null) {
                    float musicVolume = music.getVolume();
                    Game.unitScale = 0.3f;
                    MusicManager.setVolume(musicVolume);
                }
            }
        }
    }

    public static void doNothing() {
    }

    /**
     * Saves every player's inventory before stopping sounds. It then either reports an ad to
     * GameManager with code 1 or pushes view 500, which is this view's own viewId.
     */
    public static void quitGame(boolean forAd) {
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext()) {
            PlayerInventory.saveFromPlayer((Player) iterator.next());
        }
        SoundManager.stopAll();

        if (forAd) {
            GameManager.onAdShown(1);
        } else {
            Game.pushView(500);
        }
    }

    /**
     * Static teardown: each held object is freed if present and its field nulled. The view's
     * sub-screens are cleared through instance before instance itself is dropped.
     */
    public static void releaseResources() {
        if (playerQuery != null)
            playerQuery.deallocate();
        playerQuery = null;
        if (healthBar1 != null)
            healthBar1.dispose();
        healthBar1 = null;
        if (healthBar2 != null)
            healthBar2.dispose();
        healthBar2 = null;
        if (cachedEntity != null)
            cachedEntity._deallocateClass();
        cachedEntity = null;
        if (savedScreenL != null)
            savedScreenL.deallocate();
        savedScreenL = null;
        if (savedScreenM != null)
            savedScreenM.deallocate();
        savedScreenM = null;
        if (pendingScreen != null)
            pendingScreen.deallocate();
        pendingScreen = null;

        if (instance != null)
            instance.clearSubViews();
        instance = null;
    }

    /**
     * With a positive duration, the start values are captured from the current scales and the
     * tween runs frame by frame in updateTimeScaleTween. With zero or a negative duration, the
     * scales are applied at once. Music volume is adjusted first in both cases, while
     * ViewGameplay.timeScale still holds the old value that adjustMusicVolume compares against.
     */
    public static void startTimeScaleTween(float playerScale, float timeScale, float duration) {
        if (duration > 0.0f) {
            tweenElapsed = 0;
            tweenActive = true;

            tweenTargetSpeed = playerScale;
            tweenTargetScale = timeScale;
            tweenDuration = duration;
            tweenStartSpeed = Player.defaultScale;
            tweenStartScale = ViewGameplay.timeScale;

            adjustMusicVolume(playerScale, timeScale);
        } else {
            adjustMusicVolume(playerScale, timeScale);
            applyTimeScale(playerScale, timeScale);
        }
    }

    /**
     * The single place where player scale, world time scale and particle frame rate are written
     * together; both the tween and the instant path go through here.
     */
    public static void applyTimeScale(float playerScale, float timeScale) {
        Player.defaultScale = playerScale;
        ViewGameplay.timeScale = timeScale;
        ParticleEffect.setFrameRate(60.0f / timeScale);
    }

    /**
     * Unlike the other screen changes, this switches immediately instead of queueing. It exits the
     * old screen, builds, initialises and enters a ScreenLoading with id 400, and then logs the
     * screen name to analytics. Any exception from that logging is only printed.
     */
    public static synchronized void showLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.onExit();
        }
        ScreenLoading.screenActive = true;
        currentScreen = new ScreenLoading(400, instance);

        currentScreen.init();
        currentScreen.onEnter();
        try {
            DictionaryKeyValue<String, Object> eventParams = new DictionaryKeyValue<>();
            eventParams.put("ScreenName", currentScreen.name);
            AnalyticsManager.logEvent("game_view_screen", eventParams, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }

    }

    /**
     * Tries the "start" ad first, then "middle", each only when enough games were played and ads
     * are enabled. Either way it sets afterAdAction to 52 and preloads the ads it did not show.
     * With no ad ready, the after-ad screen is queued instead.
     */
    public void showStartAd() {
        if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdReady("start")) {
            Game.afterAdAction = 52;
            AdManager.showAd("start");
            AdManager.loadAd("middle");
            AdManager.loadAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdReady("middle")) {
            Game.afterAdAction = 52;
            AdManager.showAd("middle");
            AdManager.loadAd("start");
        } else {
            showAfterAdScreen();
        }
    }

    /**
     * Only queues the pause screen, so it appears on the next onFrameStart; the music is paused
     * right away.
     */
    public static void showPauseScreen() {

        setPendingScreen(pauseScreen);
        MusicManager.pauseMusic();
    }

    /**
     * Reacts only during plain gameplay; an open screen keeps control when the controller drops.
     */
    public void onControllerDisconnected() {
        if (currentScreen == null) {
            PlatformService.showMessage("Controller", "Controller Disconnected");
            showPauseScreen();
        }
    }

    public void showAfterAdScreen() {


        setPendingScreen(afterAdScreen);

    }

    /**
     * Stops adTimer first so it cannot fire again while the ad is handled. It uses the same ad
     * preference order as showStartAd, but with afterAdAction 53. With no ad ready, it falls back
     * to the exit screen.
     */
    public void showMiddleAd() {
        ViewGameplay.adTimer.stop();


        if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdReady("start")) {
            Game.afterAdAction = 53;
            AdManager.showAd("start");
            AdManager.loadAd("middle");
            AdManager.loadAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdReady("middle")) {
            Game.afterAdAction = 53;
            AdManager.showAd("middle");
        } else {
            showExitScreen();
        }


    }

    /**
     * Guarded so that repeated calls while the exit screen is already current do not report
     * gameplay end twice. A "middle" ad is preloaded only when ads are enabled and that ad is
     * neither loading nor ready.
     */
    public void showExitScreen() {
        if (currentScreen != exitScreen) {
            PlatformService.onGameplayEnd();

            if (!(Game.adsDisabled || AdManager.isAdLoading("middle") || AdManager.isAdReady("middle"))) {
                AdManager.loadAd("middle");
            }

            setPendingScreen(exitScreen);
        }
    }

    /**
     * Records the next screen without touching the current one. Several calls before the next
     * frame leave only the last value. Passing null means "return to gameplay" and also turns
     * selection off.
     */
    static public void setPendingScreen(Screen pendingScreenref) {
        if (pendingScreenref == null) {
            Selector.selectionActive = false;
        }

        screenSwitchPending = true;
        pendingScreen = pendingScreenref;
    }

    /**
     * Maps screen ids to type codes: 400 gives 3, 401 gives 4, 404 gives 5 and 405 gives 6. Any
     * other id, or no screen, gives -1.
     */
    public int getCurrentScreenType() {
        if (currentScreen == null)
            return -1;

        switch (currentScreen.id) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                return 5;
            case 405:
                return 6;
        }

        return -1;
    }

    public void resetAdTimer() {
        adTimer.start();

    }

    /**
     * Exits the old screen before initialising and entering the new one, and assigns currentScreen
     * only after that. A screen entering therefore still sees the old currentScreen. A null target
     * resets GameManager and logs the gameplay screen to analytics instead.
     */
    private static void switchPendingScreen() {
        if (screenSwitchPending) {

            if (currentScreen != null)
                currentScreen.onExit();

            if (pendingScreen != null) {
                pendingScreen.init();
                pendingScreen.onEnter();
            } else {
                resetGameManager();
                try {
                    DictionaryKeyValue<String, Object> eventParams = new DictionaryKeyValue<>();
                    eventParams.put("ScreenName", "gameplayScreen");
                    AnalyticsManager.logEvent("game_view_screen", eventParams, false);
                } catch (Exception e) {
                    Debug.print("Error While Creating Analytics View gamePlay Event");
                }
            }

            currentScreen = pendingScreen;
            pendingScreen = null;


            screenSwitchPending = false;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Returning to plain gameplay opens the pause screen only when Game.afterAdAction is 50.
        // The ad paths above set it to 52 or 53.
        if (currentScreen == null) {
            if (Game.afterAdAction == 50) {
                showPauseScreen();
            }
        }
    }

    /**
     * Clears the pending switch first so no screen is entered during teardown, then frees the
     * sub-views before the static deallocators run. After clearing, some statics are rebuilt for a
     * fresh session (PlayerInventory, StaticInitializer, CustomBullet). cachedScreenE is freed
     * here because clearSubViews does not free it.
     */
    @Override
    public void deallocate() {
        pendingScreen = null;
        screenSwitchPending = false;
        BurstingConfettiGenerator.disposeAll();
        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAll();
        Bitmap.disposeAll();
        clearSubViews();
        DeallocateStatic.deallocateAll();
        SoundManager.unloadAll();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();

        clearStaticReferences();
        PlayerInventory.initialize();
        ExplosiveObject.deallocateStatic();
        FormationAttack.deallocateStatic();
        StackOfViewsEntered.clear();
        CollisionManager.deallocate();
        PlayerProfile.resetDeaths();

        GunAndMeleeItems.reset();
        StaticInitializer.initGameplayStatics();
        InformationCenter.reset();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBullet._initStatic();
        QuickShop.deallocate();
        GridBlocker.instances = null;

        CustomerSpawner.instance = null;
        CafeCornerCustomerQueue.allQueues = null;
        CafeCornerCustomerQueue.customerById = null;
        CafeCornerCustomerQueue.sortedCustomerIds = null;
        // The bullet manager is cleared before its static reference is dropped, so its contents
        // are released too.
        CustomBulletManager manager = CustomBulletManager.instance;
        if (manager != null) {
            manager.clear();
        }
        CustomBulletManager.instance = null;
        CafeTable.tables = null;
        CustomBullet._deallocateStatic();
        Bitmap.cacheEnabled = false;
        if (cachedScreenE != null) {
            cachedScreenE.deallocate();
        }
        cachedScreenE = null;
        CornerCustomer.waitingCustomers = null;
    }

    /**
     * Release handling in order: debug cinematics, then power-up buttons, which swallow the
     * release entirely. Next comes gameplay when no screen is open or the screen has id 421: the
     * pause button, the quick shop, then the player and the first clicked game object. Screen 421
     * receives the release as well after gameplay has handled it.
     */
    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        touchConsumed = false;
        if (Debug.debugMode && currentScreen == null) {
            CinematicManager.onPointerReleased(pointer, x, y);
        }

        if (isPowerUpTouched(x, y)) {
            return;
        }

        if (currentScreen == null || currentScreen.id == 421) {
            if (PolygonMap.getInstance() == null || !HUDManager.active) {
                return;
            }
            // The pause button is ignored while the quick shop is open, so taps there reach the
            // shop instead.
            if (!QuickShop.isOpen() && HUDManager.isPauseButtonHit(x, y)) {
                Game.playClickSound();
                showPauseScreen();
                return;
            }
            if (QuickShop.onTouch(x, y)) return;
            // While the cooldown runs, neither the player nor game objects get the tap, so one tap
            // cannot click several objects across consecutive releases.
            if (!clickCooldown.isRunning()) {

                // The touch point is converted once and the same coordinates are used for the
                // player click and for every object hit test.
                float gameX = Utility.polygonMapToScreenX(x);
                float gameY = Utility.polygonMapToScreenY(y);

                Player player = getPlayer();
                player.onClick(gameX, gameY);


                // Check entity clicks
                Iterator i = PolygonMap.getInstance().gameObjectList.iterator();
                while (i.hasNext()) {
                    GameObject e = (GameObject) i.next();
                    if (e != null && e.isCollisionWithPoint(gameX, gameY)) {

                        // While a tutorial hint is pending, a tap outside its target ends the
                        // whole method, so the open screen does not receive this release either.
                        if (TutorialHand2.getInstance().isHintPending() && !TutorialHand2.getInstance().isPointOnTarget(gameX, gameY)) {
                            return;
                        }
                        // The tutorial hand is hidden when the tapped object is its target, when
                        // it points at the dust bin, or when a hint is pending.
                        if (TutorialHand2.getInstance().target == e ||
                                TutorialHand2.getInstance().isAtDustBin() ||
                                TutorialHand2.getInstance().isHintPending()) {
                            TutorialHand2.getInstance().hideHand();
                        }
                        e.clickGameObject(gameX, gameY);
                        clickCooldown.start();
                        // Only the first object in gameObjectList order that contains the point is
                        // clicked; the cooldown then blocks further object clicks for 0.1 seconds.
                        break;
                    }
                }
            }
        }
        if (currentScreen != null) {
            currentScreen.pointerReleased(pointer, x, y);
        }
    }

    /**
     * With no screen open, back pauses the game, but only when the HUD is active.
     */
    @Override
    public void onBackPressed() {
        if (currentScreen != null) {
            currentScreen.onBackPressed();
        } else if (HUDManager.active) {
            showPauseScreen();
        }
    }

    /**
     * The screen gets the drag first. The controller also gets it during plain gameplay or on
     * screen 421, so both can react to the same drag.
     */
    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (currentScreen != null)
            currentScreen.pointerDragged(pointer, x, y);
        if (currentScreen == null || currentScreen.id == 421) {
            ControllerManager.pointerDragged(pointer, x, y);
        }
    }

    /**
     * A press on a power-up button is consumed before the controller or HUD see it. The free debug
     * scroller takes presses away from the controller, but the HUD still gets the touch.
     */
    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        if (currentScreen == null || currentScreen.id == 421) {
            if (handlePowerUpTouch(x, y)) {
                return;
            }

            if (!DebugFreeScroller.active) {
                ControllerManager.pointerPressed(pointer, x, y);
            }

            HUDManager.onNextTouch(pointer, x, y);
        }
        if (currentScreen != null) {
            currentScreen.pointerPressed(pointer, x, y);
        }
    }

    public void handleKeyHeld(int keycode, int character) {
    }

    /**
     * Shortcut keys for ads, level-clear and stage-complete actions work only while analytics is
     * disabled. Key 109 reports an ad to GameManager with code 2 once the camera is ready. All
     * other keys go to the controller unless the free debug scroller is active.
     */
    @Override
    public void handleKeyPressed(int keycode, int mode) {
        if (!Game.isAnalyticsEnabled) {
            if (keycode == 166) {
                debugToggle = !debugToggle;
            }
            if (keycode == 159) {
                getPlayer().onLevelClearAnim();
            }
            if (keycode == 160) {

                getInstance().showStartAd();
            }
            if (keycode == 157) {
                getPlayer().resetThrowCooldown();
                showStartAd();
            }
            if (keycode == 165) {
                getPlayer().onStageComplete();
            }

            if (keycode == 158) {
                getInstance().showStartAd();
            }
        }
        if (Debug.debugMode) {
            CinematicManager.onKeyPressed(keycode);
        }


        if (keycode == 109 && CameraController.isReady()) {
            GameManager.onAdShown(2);
        }

        if (!DebugFreeScroller.active) {
            ControllerManager.keyPressed(keycode, mode);
        }

    }

    @Override
    public void handleKeyReleased(int keycode, int mode) {
        if (currentScreen != null) {
            currentScreen.keyReleased(keycode);
        }

        if (!DebugFreeScroller.active) {
            ControllerManager.keyReleased(keycode, mode);
        }
    }

    public void pointerMoved(int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerMoved(x, y);
        }
    }

    /**
     * Moves the camera to the named entity. A name that is not in the map shows an error and
     * leaves the camera as it was. With no map loaded, the call does nothing.
     */
    public void onKeyPointSelected(int type, String pointName) {
        if (PolygonMap.entityByName == null) {
            return;
        }

        Entity keyPoint = (Entity) PolygonMap.entityByName.get(pointName);
        if (keyPoint == null) {

            GameError.showError("Entity Not Found: " + pointName);
        } else {
            CameraController.setFollowTarget(keyPoint);
        }

    }

    /**
     * Purchase ids 2007 and 2008 skip action 1, while 2012 and 2013 buy regardless of action, each
     * passing values[0], 100 and a type code of 1, 0 or 2. Quit id 2006 is handled only during
     * plain gameplay. Confirming the quit dialog with action 0 pushes view 517 and clears the view
     * stack. The open screen always receives the selection afterwards.
     */
    public void onUserSelection(int settingsId, int action, String[] values) {
        if (settingsId == 2007) {
            if (action == 1) {
                return;
            }
            ShopManagerV2.purchase(values[0], 100, 1);
        } else if (settingsId == 2008) {
            if (action == 1) {
                return;
            }
            ShopManagerV2.purchase(values[0], 100, 0);
        } else if (settingsId == 2012) {

            ShopManagerV2.purchase(values[0], 100, 2);
        } else if (settingsId == 2013) {

            ShopManagerV2.purchase(values[0], 100, 2);
        } else if (currentScreen == null && settingsId == 2006) {

            PlatformService.showDialogWithButtons(Constants.QUIT_DIALOG, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});

        } else if (settingsId == Constants.QUIT_DIALOG && action == 0) {
            Game.pushView(517);
            StackOfViewsEntered.clear();
        }

        if (currentScreen != null) {
            currentScreen.onUserSelection(settingsId, action, values);
        }
    }

    /**
     * Frame order: advance the time-scale tween, apply a queued screen switch unless assets are
     * loading, then update either the game logic or the current screen. After that, confetti and
     * the overlay update in every state, and finally adTimer is checked.
     */
    @Override
    public void onFrameStart() {


        String[] msg = Debug.logLines;

        updateTimeScaleTween();

        if (!GameGDX.instance.isLoading) switchPendingScreen();


        if (currentScreen == null) {

            QuickShop.update();
            if (!QuickShop.isOpen()) updateGameLogic(); // if quick shop is open, supress gameplay

            // Exceptions from individual power-up buttons are swallowed so one failing button does
            // not stop the others or the frame.
            for (int i = 0; powerUpButtons != null && i < powerUpButtons.length; i++) {
                try {
                    powerUpButtons[i].updateButton();
                } catch (Exception e) {
                }
            }
        } else {
            currentScreen.update();
        }

        ConfettiGenerator.getInstance().update();

        if (overlayScreen != null) {
            overlayScreen.update();
        }


        if (adTimer.tick()) {
            adTimer.stop();

            if (currentScreen == null || currentScreen.id != 404) {
                showMiddleAd();
            }

        }
    }

    /**
     * LaserBeam state is reset at the start and closed with endFrame at the end, enclosing the map
     * update and collisions. Map messages are cleared after the map and stopping detector update.
     * Collisions run after the camera update, and the combo and HUD update last.
     */
    public void updateGameLogic() {

        LaserBeam.resetStaticState();
        ControllerManager.update();

        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().update();
        }

        if (clickCooldown.tick()) {
            clickCooldown.stop();
        }

        stoppingDetector.update();
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().clearMessages();
        }

        CameraController.update();

        // While the camera is missing, an error is reported on every frame. The message shows
        // whether the camera's map is null and whether the controller was initialised. Any
        // throwable from the reporting itself is ignored.
        try {
            if (CameraController.camera == null) {
                String message = "polygon_NOT_null";
                if (CameraController.polygonMap == null) {
                    message = "polygon_null";
                }
                if (!CameraController.isInitialized()) {
                    message += "_notInit";
                }
                PlatformService.reportError("CamNull_gamplay " + message, new NullPointerException());
            }
        } catch (Throwable t) {
        }

        CollisionManager.update();

        LaserBeam.endFrame();

        ScoreManager.updateCombo();
        HUDManager.update();

    }

    /**
     * Each frame adds 16 to the elapsed count and clamps it to the total, then cubic-interpolates
     * both scales from their start to target values. Example: a 0.5 second tween has a total of
     * 500; after 31 frames elapsed is 496, and the 32nd clamps it to 500 and ends the tween. A
     * duration under 0.016 finishes on the first frame.
     */
    public final void updateTimeScaleTween() {
        if (tweenActive) {
            int tweenTotalFrames = (int) (tweenDuration * 1000);

            tweenElapsed += 16;
            if (tweenElapsed > tweenTotalFrames) {
                tweenElapsed = tweenTotalFrames;
            }

            float playerScale = TweenFunctions.Cubic.interpolate(tweenStartSpeed, tweenTargetSpeed, tweenElapsed, tweenTotalFrames);
            float timeScale = TweenFunctions.Cubic.interpolate(tweenStartScale, tweenTargetScale, tweenElapsed, tweenTotalFrames);

            applyTimeScale(playerScale, timeScale);

            if (tweenElapsed == tweenTotalFrames) {
                tweenActive = false;
            }
        }
    }


    /**
     * Draws the open screen's background, or the map when no screen is open; with a player
     * present, its draw order is also sent to the debug display.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        if (playerQuery != null
                && playerQuery.getPlayer() != null) {
            DebugScreenDisplay.addDebugText("drawOrder", playerQuery.getPlayer().drawOrder);
        }

        if (currentScreen != null) {
            currentScreen.paintBackground(polygonSpriteBatch);
        } else {
            drawMap(polygonSpriteBatch);
        }
    }

    public void drawMap(PolygonSpriteBatch polygonSpriteBatch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paint(polygonSpriteBatch);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
        // must override

    }

    /**
     * Blend mode is set explicitly before drawing. During gameplay a camera object's GUI replaces
     * the HUD, health bars, controller and power-up buttons, while map messages and the quick shop
     * are always drawn. Confetti, the camera controller and the debug label are drawn over any
     * screen, and the level name only in debug mode.
     */
    @Override
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {
        polygonSpriteBatch.setBlendFunction(770, 771);
        if (currentScreen == null) {
            if (cameraObject != null) {
                cameraObject.paintOnGUI(polygonSpriteBatch);
            } else {
                if (Debug.debugMode) {
                    ScoreManager.paintCombo(polygonSpriteBatch);
                }
                if (healthBar1 != null) {
                    healthBar1.draw(polygonSpriteBatch);
                }
                if (healthBar2 != null) {
                    healthBar2.draw(polygonSpriteBatch);
                }
                ControllerManager.paint(polygonSpriteBatch);
                HUDManager.render(polygonSpriteBatch);

                drawPowerUpButtons(polygonSpriteBatch);

            }

            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().paintMessages(polygonSpriteBatch);
            }

            QuickShop.paint(polygonSpriteBatch);
        } else {
            currentScreen.paint(polygonSpriteBatch);
        }

        ConfettiGenerator.getInstance().paint(polygonSpriteBatch);
        CameraController.paint(polygonSpriteBatch);

        drawDebugInfo(polygonSpriteBatch);

        if (!Debug.debugMode) {
            return;
        }


        try {
            Bitmap.drawString(polygonSpriteBatch, LevelInfo.getCurrentLevel().getName(), 100.0f, 150.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Draws the debug label while debug mode is on.
     *
     * @param polygonSpriteBatch batch to draw with
     */
    public final void drawDebugInfo(PolygonSpriteBatch polygonSpriteBatch) {

        if (debugLabel == null || !Debug.debugMode) {
            return;
        }
        Bitmap.drawString(polygonSpriteBatch, debugTitle + "", GameManager.worldWidth * 0.1f, GameManager.worldHeight * 0.05f);
        Bitmap.drawString(polygonSpriteBatch, debugLabel + ": " + debugValue, GameManager.worldWidth * 0.1f, GameManager.worldHeight * 0.1f);

        // The label is dropped once debugBlinkTimer fires, unless a camera shake is active, in
        // which case it stays until a later firing.
        if (debugBlinkTimer.update(1.0f) && !CamShakeSpine.active) {
            debugLabel = null;
        }

    }

    /**
     * These lifecycle callbacks only print the event and entity id.
     */
    @Override
    public void onEntityEvent(int eventType, Entity object, Object[] params) {
        Debug.print("Event " + eventType + " from " + object.getUID());
    }

    @Override
    public void onEntityDestroyed(Entity object) {
        Debug.print("Entity Destroy Event " + object.getUID());
    }

    @Override
    public void onEntityCreated(Entity object) {
        Debug.print("Entity Create Event " + object.getUID());
    }

    /**
     * The player query and supplies are freed before the re-entry check, so even a nested call
     * releases them. The flag then stops a nested call from freeing the same screens twice while
     * they are being deallocated. cachedScreenE, bossFightScreen and decorationAnimScreen are not
     * freed here.
     */
    @Override
    public void clearSubViews() {
        if (playerQuery != null)
            playerQuery.deallocate();
        playerQuery = null;
        PlayerSupplies.deallocate();

        if (disposing) {
            return;
        }
        disposing = true;

        if (currentScreen != null)
            currentScreen.deallocate();
        currentScreen = null;

        if (pauseScreen != null)
            pauseScreen.deallocate();
        pauseScreen = null;

        if (afterAdScreen != null)
            afterAdScreen.deallocate();
        afterAdScreen = null;

        if (exitScreen != null)
            exitScreen.deallocate();
        exitScreen = null;

        if (quitConfirmScreen != null)
            quitConfirmScreen.deallocate();
        quitConfirmScreen = null;

        if (settingsScreen != null)
            settingsScreen.deallocate();
        settingsScreen = null;


        if (fadeInScreen != null)
            fadeInScreen.deallocate();
        fadeInScreen = null;


        if (gameOverScreen != null)
            gameOverScreen.deallocate();
        gameOverScreen = null;


        if (shopScreen != null)
            shopScreen.deallocate();
        shopScreen = null;


        if (overlayScreen != null)
            overlayScreen.deallocate();
        overlayScreen = null;


        if (tutorialScreen != null)
            tutorialScreen.deallocate();
        tutorialScreen = null;


        if (cachedScreenA != null)
            cachedScreenA.deallocate();
        cachedScreenA = null;


        if (cachedScreenB != null)
            cachedScreenB.deallocate();
        cachedScreenB = null;

        if (cachedScreenC != null)
            cachedScreenC.deallocate();
        cachedScreenC = null;

        if (cachedScreenD != null)
            cachedScreenD.deallocate();
        cachedScreenD = null;


        if (cachedScreenF != null)
            cachedScreenF.deallocate();
        cachedScreenF = null;


        ControllerManager.reset();
        if (guiObject != null)
            guiObject.disposeFrames();
        guiObject = null;

        if (startupTimer != null)
            startupTimer.dispose();
        startupTimer = null;

        disposing = false;
    }

    /**
     * Used on release to swallow touches that land on a power-up button; a camera object disables
     * this check.
     */
    public final boolean isPowerUpTouched(int x, int y) {

        if (cameraObject != null) {
            return false;
        }

        for (int i = 0; i < powerUpButtons.length; i++) {
            if (powerUpButtons[i].hasAbilityAt(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every button under the point is processed, with no early exit. A button with no stock, a
     * cooling button or a locked player plays sound 152 instead. A missing count counts as zero.
     * The result is true whenever any button was hit, even if its use was refused.
     */
    public final boolean handlePowerUpTouch(int x, int y) {
        if (cameraObject != null || PowerUp.powerUpCounts == null) {
            return false;
        }
        boolean touched = false;
        for (int i = 0; i < powerUpButtons.length; i++) {
            PowerUpButtons button = powerUpButtons[i];
            if (button.hasAbilityAt(x, y)) {
                String abilityName = button.abilityName;
                Integer count = (Integer) PowerUp.powerUpCounts.get(abilityName);
                if (count == null || count < 1 || button.isCoolingDown() || getPlayer().isActionLocked()) {
                    SoundManager.playSoundSimple(152, false);
                } else {
                    if (PowerUp.tryUsePowerUp(abilityName)) {
                        usePowerUp(button);
                    }
                }
                touched = true;
            }
        }
        return touched;
    }

    /**
     * A cost of zero starts no cooldown; any other cost sets the cooldown length.
     */
    public final void usePowerUp(PowerUpButtons button) {
        float abilityCost = PowerUp.getPowerUpCost(button);
        if (abilityCost == 0) {
            return;
        }
        button.startCooldown(abilityCost);
    }

    /**
     * Replaces the buttons with an empty array; the skeleton resources are not stored.
     */
    public final void resetPowerUpButtons(SkeletonResources skeletonResources) {
        powerUpButtons = new PowerUpButtons[0];
    }

    public void initPowerUpButtons() {
        SkeletonResources sr = new SkeletonResources("Images/GUI/GamePlayView/HUD/PowerUpButtons", 0.3f);
        resetPowerUpButtons(sr);
    }

    /**
     * A missing count is drawn as 0, and an exception from one button is swallowed so the rest are
     * still drawn.
     */
    public final void drawPowerUpButtons(PolygonSpriteBatch polygonSpriteBatch) {

        if (PowerUp.powerUpCounts == null) {
            return;
        }

        for (int i = 0; i < powerUpButtons.length; i++) {

            try {
                String abilityName = powerUpButtons[i].abilityName;
                Integer count = (Integer) PowerUp.powerUpCounts.get(abilityName);
                if (count == null) {
                    count = 0;
                }
                powerUpButtons[i].drawButton(polygonSpriteBatch, hudFont, count);
            } catch (Exception e) {
            }

        }
    }

    /**
     * A failed font load is only printed, so hudFont stays null and power-up buttons are then
     * drawn with a null font.
     */
    public final void initFont() {
        try {
            hudFont = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
