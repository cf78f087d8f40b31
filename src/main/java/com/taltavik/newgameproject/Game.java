/*
 * Serves as the static hub of the game: public static fields hold shared flags, fonts, screen
 * points, ad state and remote-config values, and static methods boot and switch the game.
 * initialize() runs first; it restores stored counters, creates the single Game instance and
 * registers it with RemoteConfigManager and AdManager, loads fonts and game data, and picks the
 * first view. initSystems() loads the player systems and decides whether ads run. View changes go
 * through setViewById, which maps a numeric id to a view. changeViewWithAds may show an
 * interstitial first; it stores the target in pendingViewId, and onReturnFromAdEvent later
 * schedules that id. Rewarded ads keep the caller's AdEventListener in adEventListener, and the
 * instance's ad callbacks forward to it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PostNotificationRuntimePermissionManager;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.ludo.AIMessageProfileManager;
import com.taltavik.newgameproject.ludo.LuckProfileManager;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.ScreenPoint;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.matchmaking.MatchMakingEntryAmountLogic;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingLogic;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingWithEntryCoinLogic;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Game implements AdManagerEvents, RemoteConfigListener {

    public static boolean isTestBuild = false;
    public static boolean softStopParticles;
    public static boolean gameStarted;
    public static float globalVolume = 1f;
    public static float volumeModifier = 1f;
    /**
     * Snapshot of all remote-config values, taken by loadRemoteConfig on the first fetch only.
     * getRemoteConfigString dereferences it, so a fetch must have arrived before that method is
     * called.
     */
    public static DictionaryKeyValue remoteConfigValues;
    public static boolean soundEnabled = true;
    public static boolean isSettingActive;
    public static boolean isDefaultSettingActive = true;
    /**
     * Caller's listener for the current rewarded ad. showRewardedAd sets it, while
     * onReturnFromAdEvent and initGameSettings clear it.
     */
    public static AdEventListener adEventListener;
    public static boolean isLoadingAssets;
    public static boolean isFirstLaunch;
    public static boolean isInitialized;
    public static float fallbackScale = 0.2f;
    public static float maxValue = 10000.0f;
    public static float maxPercent = 100.0f;
    public static float unitScale = 1.0f;

    public static GameFont gameFont;
    public static ScreenPoint saveProgressButtonPoint;
    public static GameFont titleFont;
    public static GameFont headingFont;
    public static GameFont bodyFont;
    public static GameFont captionFont;
    public static GameFont buttonFont;
    public static GameFont timerFont;
    public static GameFont labelFont;
    public static GameFont hudFont;
    public static GameFont menuFont;
    public static GameFont dialogFont;
    public static GameFont tooltipFont;
    public static GameFont errorFont;
    public static GameFont footerFont;
    public static GameFont subtitleFont;
    public static boolean isStoreOpen;
    public static ScreenPoint cloudSyncMenuPosition;
    public static boolean isSplashEnabled = true;
    public static ScreenPoint cloudSyncButtonPosition;
    public static String defaultMatchFilter = "10-any";
    public static String cloudSyncSignInButtonText;
    /**
     * Two-thread pool, created anew by each call to initGameSettings.
     */
    public static ExecutorService backgroundExecutor;
    public static int defaultFrameLimit = 20;
    public static int playerCountMin = 2;
    public static int defaultTimeoutSeconds = 45;
    public static boolean isLaunchPending;
    public static boolean isNetworkReady;
    public static boolean isAdLoaded;
    /**
     * When true, changeViewWithAds does not show the "start" ad on a move into gameplay (500 or
     * 533). Each such move resets it to false, and so does initSystems.
     */
    public static boolean isStartAdPending;
    public static GameView previousView;
    public static boolean isTouchEnabled = true;
    public static int sessionCounter;
    public static boolean isPaused;
    public static boolean isDebugLevelSelect;
    /**
     * Created in initialize and registered as both the remote-config and the ad-event listener;
     * showRewardedAd calls its callbacks directly on desktop.
     */
    public static Game instance;
    /**
     * Set to true when changeViewWithAds shows an ad on the way from gameplay to the menu (508).
     */
    public static boolean isAdFlowToMenu;
    public static boolean isAdFlowActive;
    /**
     * Target view for after an ad. changeViewWithAds writes it and onReturnFromAdEvent hands it to
     * ChangeViewOnThread.
     */
    public static int pendingViewId = -1;
    public static int afterAdAction = 50;
    public static boolean isRemoteConfigFetched;
    /**
     * Reset to -1 when an ad is skipped or fails to download.
     */
    public static int currentRewardId = -1;
    public static boolean isRemoteConfigRefreshed;
    /**
     * Decides whether changeViewWithAds shows interstitials. initSystems derives it from the
     * purchase state and the debug flags, and removeAds sets it.
     */
    public static boolean adsDisabled;
    public static JSONObject remoteConfigJson;
    /**
     * When true, showRewardedAd returns at once and initSystems forces adsDisabled. initialize
     * sets it when isDebugSkipAds is on.
     */
    public static boolean adsBlocked;
    public static JSONObject remoteOverrides;
    /** Player HP per level number ("1", "2", ...) for the old cafe/shooter player; null keeps the default. */
    public static JSONObject playerHealthJson;
    public static boolean particleEffectsEnabled = true;
    public static boolean isDebugSkipAds = false;
    public static GameFont colorSelectionFont;
    public static boolean isLowMemory;
    public static GameFont gameSettingFont;

    /**
     * Instance flag set by onAdStarted. onReturnFromAdEvent plays sound 153 only while it is true,
     * then clears it.
     */
    public boolean isAdWatched = false;
    public static float sfxVolumeScale = 1f;

    public static GameFont greenFont;
    public static int maxPlayers = 4;
    public static GameFont redFont;
    public static GameFont numberFont, smallFont, rewardFont, taskNameFont, areaNameFont, notEnoughStarsFont;
    public static ScreenPoint screenPoint;
    public static int removeAdsButtonLevel, secondPlayerLevel;
    public static int bundleIndex = -999;
    // "<first prompt level>-<enabled flag>", read by the old level-clear screen.
    public static String rateAppConfig = "0-false";
    public static int defaultCoins = 10;
    /**
     * hasPlayedEnoughGamesForAds compares the summed Ludo and Snakes and Ladders wins and losses
     * against this before any interstitial is shown.
     */
    public static int minGamesForAd = 5;
    public static boolean isAdShowing;
    /**
     * RAM size in GB used by isLowEndDevice; applyRemoteConfig can replace it from
     * LOW_END_DEVICE_RAM_THRESHOLD.
     */
    public static float lowEndRamThreshold = 2.5f;
    /**
     * When false, initialize runs the debug setup and initSystems turns ads off.
     */
    public static boolean isAnalyticsEnabled = true;
    /**
     * applyRemoteConfig overrides this from showPlayerID, but only when that key is non-empty.
     */
    public static boolean showPlayerId = true;
    public static boolean isRewardGranted;
    /**
     * Sum of the two per-game counters, computed by loadSessionCounts.
     */
    public static int totalSessionsPlayed = 0;
    public static boolean isTutorialDone = false;
    public static int totalSnlSessions = 0;
    public static boolean isVideoRewardShown = false;
    public static int totalLudoSessions = 0;

    /**
     * The body is empty, so the message goes nowhere.
     */
    public static void logMessage(String message) {
    }

    /**
     * Must run before anything else here, since it creates instance and registers the listeners
     * that all ad and remote-config callbacks rely on.
     */
    public static void initialize() {

        OfflineLevelWallet.init();
        sessionCounter = 0;
        ListsToDisposeLists.addToDisposeList = false;
        BitmapCacher.loadUserLevelFont();
        // Desktop launch counter: the stored count is read, incremented, published to
        // ExtensionManager and saved. For example, a stored "4" becomes 5. An unparsable value is
        // logged and treated as 0, so it becomes 1.
        if (PlatformService.isDesktop()) {
            int launchCount = 0;
            try {
                launchCount = Integer.parseInt(Storage.getValue("launchCountDes", "0"));
            } catch (Exception ex) {
                String message = "EXCEPTION IN LAUNCH COUNT" + ex.getMessage();
                Debug.logError(message);
                ex.printStackTrace();
                launchCount = 0;
            }
            launchCount++;
            ExtensionManager.launchCount = launchCount;
            Storage.saveValue("launchCountDes", "" + launchCount);
        }
        // Loaded before the instance exists. A non-numeric stored count throws out of initialize
        // here, because loadSessionCounts has no catch.
        loadSessionCounts();
        // The instance must exist before it is registered, so that a remote-config callback never
        // finds a null listener.
        instance = new Game();
        RemoteConfigManager.setListener(instance);
        // With the debug skip-ads flag, the font separator is blanked and rewarded ads are
        // blocked.
        if (isDebugSkipAds) {
            GameFont.separator = "";
            adsBlocked = true;
        }
        Selector.initialize();
        if (!isAnalyticsEnabled)
            com.taltavik.debug.Debug.setup();
        // If any font throws, the assignments after it in this block are skipped.
        // Bitmap.defaultFont is set only when all five fonts have loaded.
        try {
            colorSelectionFont = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
            gameSettingFont = new GameFont("fonts/ludo/gameSettingBlue/fonts");
            greenFont = new GameFont("fonts/ludo/greenFont/fonts");
            redFont = new GameFont("fonts/ludo/redFont/fonts");
            gameFont = new GameFont("fonts/ludo/nameFont/fonts");
            Bitmap.defaultFont = gameFont;
        } catch (IOException e) {
            e.printStackTrace();
        }
        com.taltavik.debug.Debug.levelFilter = 231;
        // initGameSettings runs here, before the Ludo player data and the matchmaking tables are
        // loaded.
        initGameSettings();
        PlayerDataLudoGame.load();

        PvpGameSettings.reset();
        AIMessageProfileManager.loadProfiles(null);
        GameModeCosts.load(null);
        LuckProfileManager.loadProfiles(null);
        MatchMakingLogic.loadDefaults();
        MatchMakingEntryAmountLogic.loadDefaults();
        SnakesAndLadderMatchMakingLogic.loadMatchMaking();
        SnakesAndLadderMatchMakingWithEntryCoinLogic.loadMatchMaking();

        // GameStart supplies the first view; setViewById is not used for it.
        GameManager.currentView = GameStart.createFirstView();

        // The ad listener is registered before the first rewarded video is cached, so download
        // callbacks for "video1" reach this instance.
        AdManager.setAdEventsListener(instance);
        AdManager.cacheAd("video1");
        // On mobile, an "anrCrashed" value left in storage is reported once: it is removed first,
        // then logged with its crash_time.
        if (!PlatformService.isDesktop()) {
            String anrCrashTime = com.taltavik.riextensions.utilities.Storage.getValue("anrCrashed", "na");
            if (!anrCrashTime.equals("na")) {
                com.taltavik.riextensions.utilities.Storage.removeValue("anrCrashed");
                DictionaryKeyValue data = new DictionaryKeyValue();
                data.put("crash_time", anrCrashTime);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", data, false);
            }
        }
    }

    /**
     * Passes a null listener, so the caller gets no onAdShown, onAdClosed or onAdFailed callbacks.
     */
    public static void showRewardedAdWithPlace(String rewardKey, String place) {
        showRewardedAd(rewardKey, null, place);
    }

    /**
     * Example: 3 Snakes and Ladders sessions and 7 Ludo sessions give totalSessionsPlayed = 10.
     * Integer.parseInt throws on a non-numeric stored value, and nothing here catches it.
     */
    public static void loadSessionCounts() {
        String snakesPlayed = Storage.getValue("total_sessions_of_snl_played", "0");
        String ludoPlayed = Storage.getValue("total_sessions_of_ludo_played", "0");
        totalLudoSessions = Integer.parseInt(ludoPlayed);
        totalSnlSessions = Integer.parseInt(snakesPlayed);
        totalSessionsPlayed = totalSnlSessions + totalLudoSessions;
    }

    /**
     * Does nothing when vibration is off in the profile. Otherwise intensity goes as both of the
     * first two arguments of vibrateGamePad and delay goes last.
     */
    public static void vibrate(int delay, float intensity) {
        if (!PlayerProfile.vibrationEnabled) {
            return;
        }
        PlatformService.vibrateGamePad(intensity, intensity, delay);
    }

    /**
     * Same gate as above; the int is moved to the last argument of vibrateGamePad.
     */
    public static void vibrate(int val1, float val2, float val3) {
        if (!PlayerProfile.vibrationEnabled) {
            return;
        }
        PlatformService.vibrateGamePad(val2, val3, val1);
    }

    /**
     * Needs at least two parsable elements; a third one, when present, sets the last float.
     * Example: {"0.25", "0.8"} leads to vibrate(250, 0.8f, 0.8f), since args[0] is scaled by 1000
     * and truncated.
     */
    public static void vibrateFromArgs(String[] args) {
        float intensity = Float.parseFloat(args[0]);
        float value2 = Float.parseFloat(args[1]);
        float value3 = args.length == 3 ? Float.parseFloat(args[2]) : value2;
        vibrate((int) (1000.0f * intensity), value2, value3);
    }

    /**
     * Stores the screen centre, records the move on StackOfViewsEntered and tells the current view
     * which id to open next; the switch itself is left to that view. currentView must be non-null
     * here.
     */
    public static void pushView(int viewId) {
        PlatformService.setStoredInt(GameManager.worldWidth / 2, GameManager.worldHeight / 2);
        StackOfViewsEntered.push(GameManager.currentView.viewId, viewId);
        GameManager.currentView.setPendingViewId(viewId);
    }

    /**
     * pendingState is set for every id. An id with no case leaves currentView unchanged.
     */
    public static void setViewById(int viewId) {
        GameManager.pendingState = viewId;
        switch (viewId) {
            case 532:
                GameManager.currentView = new ViewMetaLoop();
                break;
            case 516:
                GameManager.currentView = new ViewSplashBlocking();
                break;
            case 508:
                GameManager.currentView = new LudoMenuView();
                break;
            case 505:
                // The debug level select replaces the normal one only when isDebugLevelSelect is
                // set.
                if (isDebugLevelSelect)
                    GameManager.currentView = new ViewLevelSelectDebug();
                else
                    GameManager.currentView = new ViewLevelSelect();
                break;
            case 509:
                GameManager.currentView = new ViewCharacterSelect();
                break;
            case 506:
                // With no current level, the story id falls back to level select.
                if (LevelInfo.getCurrentLevel() == null) {
                    GameManager.currentView = new ViewLevelSelect();
                } else {
                    GameManager.currentView = ViewStory.getInstance();
                }
                break;
            case 525:
                GameManager.currentView = new ViewOpenCrate();
                break;
            case 524:
                GameManager.currentView = new ViewGunTry();
                break;
            case 523:
                GameManager.currentView = new ViewControlsMapping();
                break;
            case 515:
            case 517:
            case 518:
                // With the debug skip-ads flag, the three shop ids all open the shop as id 519.
                if (isDebugSkipAds)
                    GameManager.currentView = new ViewShop(519);
                else
                    GameManager.currentView = new ViewShop(viewId);
                break;
            case 519:
                GameManager.currentView = new ViewShop(519);
                break;
            case 526:
            case 527:
            case 528:
            case 529:
                GameManager.currentView = new ViewCrateSelect(viewId);
                break;
            case 531:
                GameManager.currentView = new ViewLeaderBoard();
                break;
            case 9999:
                GameManager.currentView = new ViewTest();
                break;
            case 500:
                // An existing Ludo gameplay instance is reused instead of rebuilt, so its state
                // carries over.
                if (LudoGamePlayView.instance != null)
                    GameManager.currentView = LudoGamePlayView.instance;
                else
                    GameManager.currentView = new LudoGamePlayView();
                break;
            case 514:
                // The new-run flag is set before the constructor runs, which lets the new view see
                // it.
                ViewSurvival.isNewRun = true;
                GameManager.currentView = new ViewSurvival();
                break;
            case 502:
                GameManager.currentView = new ViewCredits();
                break;
            case 540:
                GameManager.currentView = new ViewTitle();
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            case 533:
                // Same reuse as Ludo gameplay, for the Snakes and Ladders view.
                if (SnakesAndLaddersGamePlayView.instance != null)
                    GameManager.currentView = SnakesAndLaddersGamePlayView.instance;
                else
                    GameManager.currentView = new SnakesAndLaddersGamePlayView();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
        }
        // The platform state update is skipped only for the splash id 516.
        if (viewId != 516)
            GameGDX.instance.platformUtilities.updateState();
    }

    /**
     * The old view is detached and released before any ad shows, and the target is stored in
     * pendingViewId. Whenever an ad is shown below, setViewById is not called, so currentView
     * stays null until onReturnFromAdEvent schedules pendingViewId.
     */
    public static void changeViewWithAds(int viewId) {
        GameView oldView = GameManager.currentView;
        GameManager.currentView = null;
        oldView.disposeLists();
        oldView.deallocate();
        pendingViewId = viewId;
        if (!hasPlayedEnoughGamesForAds()) // not enough ludo and snakes games played yet
        {
            System.out.println("<<AdFlow>> threshold not met");
            setViewById(viewId);
            return;
        } else if (oldView instanceof LudoGamePlayView || oldView instanceof SnakesAndLaddersGamePlayView) { // from gameplay to the ludo menu
            if (viewId == 508) {
                System.out.println("<<AdFlow>> Will start Download...Going to menu");
                if (!adsDisabled && AdManager.isAdReady("start")) { // if start is downloaded then
                    System.out.println("<<AdFlow>> Going to menu >> Show Start Ad...Download Middle");
                    isAdFlowToMenu = true;
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                } else if (!adsDisabled && AdManager.isAdReady("middle")) { // if start is not  downloaded and middle is

                    isAdFlowToMenu = true;
                    System.out.println("<<AdFlow>> Going to menu >>  Show middle since start not downloaded and middle is");
                    AdManager.showAd("middle");
                } else {
                    System.out.println("<<AdFlow>> Going to menu >>  No ad available...");
                    setViewById(viewId);
                }
                return;
            }
        }
        // For a move into gameplay, "start" is shown unless a start ad is pending, and "middle"
        // and "end" are queued. If nothing is loading and middle is not ready, middle is queued
        // and the view opens at once.
        if (viewId == 500 || viewId == 533) {
            if (!adsDisabled && AdManager.isAdReady("start") && !isStartAdPending) {
                AdManager.showAd("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");
                System.out.println("<<AdFlow>> Going to gameplay >>  show ad start download middle and end...");
            } else if (!adsDisabled && !AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdReady("middle")) {
                System.out.println("<<AdFlow>> Going to gameplay >>  no ad available download middle...");
                AdManager.cacheAd("middle");
                setViewById(viewId);
            } else {
                System.out.println("<<AdFlow>> Going to gameplay >>  no ad available");
                setViewById(viewId);
            }
            isStartAdPending = false;
        } else {
            setViewById(viewId);
        }
    }

    /**
     * Caches video1 only when neither rewarded slot is ready, so it never requests a second video
     * while one is waiting.
     */
    public static void preloadVideo() {
        if (!AdManager.isAdReady("video1") && !AdManager.isAdReady("video2"))
            AdManager.cacheAd("video1");
    }

    /**
     * Example: 2 Ludo wins, 1 loss, 1 Snakes and Ladders win and 0 losses sum to 4. That is below
     * the default minGamesForAd of 5, so the result is false. If reading any count throws, this
     * returns true.
     */
    public static boolean hasPlayedEnoughGamesForAds() {
        // wins and losses of ludo and snakes together must reach minGamesForAd
        try {
            int gamesPlayed = 0;
            gamesPlayed += PlayerDataLudoGame.getWins();
            gamesPlayed += PlayerDataLudoGame.getLosses();
            gamesPlayed += PlayerDataLudoGame.getWinsSnL();
            gamesPlayed += PlayerDataLudoGame.getLossesSnL();
            if (gamesPlayed < minGamesForAd) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isCloudSyncEnabled() {
        return CloudSyncManager.isEnabled;
    }

    /**
     * A missing key comes back as "", so callers test isEmpty rather than null. A stored value
     * that is not a String throws ClassCastException at the cast.
     */
    public static String getRemoteConfigString(String key) {
        String value = (String) remoteConfigValues.get(key);
        return value == null ? "" : value;
    }

    public static void onAdProgress(String placement, int downloaded) {
    }

    /**
     * Besides the resets, each call creates a new two-thread pool and sets up input mapping, item
     * building and GUI asset caching.
     */
    public static void initGameSettings() {
        isLoadingAssets = false;
        backgroundExecutor = Executors.newFixedThreadPool(2);
        InputToGameMapper.initialize(true);
        ItemBuilder.initialize();
        GuiViewAssetCacher.loadAssets();
        isAdShowing = false;
        sfxVolumeScale = 1.0f;
        adEventListener = null;
    }

    /**
     * Loads the player systems in this order, then decides the ad state from the purchase record
     * and the flags.
     */
    public static void initSystems() {

        isStartAdPending = false;
        PlatformService.getTodayDate();
        AchievementsStorageClass.load();
        PlayerRankInfo.loadRanks();
        IAPManager.initIdMaps();
        InformationCenter.initialize();
        PlayerProfile.loadProfile();
        InformationCenter.loadInformation();
        PlayerProfile.grantFirstRankRewards();
        StoreConstants.initialize();
        PlayerInventory.reset();
        StackOfViewsEntered.clear();
        GunSlotAndEquip.noOp();
        StaminaRecharger.load();
        SkillsTracker.loadSkills();
        CommonLootCrateBuilder.initialize();
        RareLootCrateBuilder.initialize();
        CollisionManager.initialize();
        LevelInfo.startGame(1);
        ItemBuilder.buildItems();

        // Example: ads not bought away, adsBlocked and isDebugSkipAds false, analytics on.
        // adsDisabled stays false, AdManager is enabled, and "start" and "nativeAd1" are cached.
        // Any one of the three flags forces ads off.
        adsDisabled = IAPManager.isAdsRemoved();
        if (adsBlocked || isDebugSkipAds || !isAnalyticsEnabled)
            adsDisabled = true;
        if (!adsDisabled && isAnalyticsEnabled)
            AdManager.enableAds();
        else
            AdManager.disableAds();
        com.taltavik.debug.Debug.print("disable Ads:" + adsDisabled, (short) 1);
        if (!adsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }
        PlayerDataManager.loadData();
    }

    /**
     * Desktop always reports no connection; showRewardedAd handles desktop before it gets here.
     */
    public static boolean isInternetAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            return false;
        return Utility.isInternetConnected();
    }

    public static boolean isAnyVideoReady() {
        return AdManager.isAdReady("video1") || AdManager.isAdReady("video2") || AdManager.isAdReady("video3");
    }

    /**
     * The sound is queued through GameGDX.queueRunnable, so it plays on whichever thread drains
     * that queue, not on the caller's thread.
     */
    public static void playClickSound() {
        GameGDX.queueRunnable(new Runnable() {
            @Override
            public void run() {
                SoundManager.playSoundSimple(157, false);
            }
        });
    }

    /**
     * Only the first call takes the snapshot. Later calls just set isRemoteConfigRefreshed and
     * print the state, so values fetched later do not reach getRemoteConfigString.
     */
    public static void loadRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        if (remoteConfigValues == null) {
            remoteConfigValues = RemoteConfigManager.getAllValues();
        } else {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + state);
            isRemoteConfigRefreshed = true;
        }
    }

    /**
     * Saves the purchase as "REMOVE_ADS" = "true", stops AdManager, sets the flag and dismisses a
     * promo view if one exists.
     */
    public static void removeAds() {
        Storage.saveValue("REMOVE_ADS", Boolean.toString(true));
        AdManager.disableAds();
        adsDisabled = true;

        PromoAdView promoAdView = PromoAdView.instance;
        if (promoAdView != null)
            promoAdView.dismiss();
    }

    /**
     * Example: 2.0 GB of RAM against the default 2.5 gives true, and 3.0 GB gives false.
     */
    public static boolean isLowEndDevice() {
        return GameGDX.instance.platformUtilities.getTotalRamInGB() <= lowEndRamThreshold;
    }

    /**
     * With adsBlocked this returns without calling or replacing the listener. On desktop the ad is
     * simulated: the listener gets onAdShown and then onAdClosed at once, and the
     * reward sound plays.
     */
    public static void showRewardedAd(String rewardId, AdEventListener eventListener, String place) {
        if (adsBlocked) return;
        adEventListener = eventListener;
        if (PlatformService.isDesktop()) {
            instance.onAdStarted();
            instance.onReturnFromAdEvent();
            return;
        }
        // With no connection the listener gets onAdFailed but stays assigned until the next call
        // or the next ad return.
        if (!isInternetAvailable()) {
            if (adEventListener != null) {
                adEventListener.onAdFailed();
            }
            com.taltavik.debug.Debug.print("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showOkDialogChecked("No Internet Connection.", "Please Connect to Internet");
            return;
        }

        // Analytics is wrapped in a catch, so a logging failure still lets the ad show.
        try {
            DictionaryKeyValue eventDetails = new DictionaryKeyValue();
            eventDetails.put("place", "" + place);
            AnalyticsManager.logEvent("rewarded_ad", eventDetails, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // video1 is preferred. After showing one slot the other is cached, so the next request
        // finds a ready video. When neither is ready, video1 is cached, a dialog shows and the
        // listener gets onAdFailed but stays assigned.
        if (AdManager.isAdReady("video1")) {
            com.taltavik.debug.Debug.print("//**  Showing video1 for reward = " + rewardId);
            AdManager.showAd("video1");
            AdManager.cacheAd("video2");
        } else if (AdManager.isAdReady("video2")) {
            com.taltavik.debug.Debug.print("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.cacheAd("video1");
        } else {
            com.taltavik.debug.Debug.print("NO VIDEO DOWNLOAD");
            AdManager.cacheAd("video1");

            PlatformService.showOkDialogChecked("No Video", "Sorry No Video Available try after sometime.");

            if (adEventListener != null) {
                adEventListener.onAdFailed();
            }
        }
    }

    @Override
    public void onAdReady() {

    }

    /**
     * The listener hears onAdClosed and is then dropped, so a later ad cannot call it.
     * pendingViewId is written only by changeViewWithAds, so after a rewarded ad this schedules
     * the last id that method stored, or -1 if it never ran.
     */
    @Override
    public void onReturnFromAdEvent() {
        if (adEventListener != null) {
            adEventListener.onAdClosed();
        }
        adEventListener = null;
        GameGDX.instance.platformUtilities.updateState();
        if (isAdWatched) {
            SoundManager.playSoundSimple(153, false);
            isAdWatched = false;
        }
        com.taltavik.debug.Debug.print("onReturnFromAdEvent ", (short) 1);
        isAdShowing = false;
        ChangeViewOnThread.scheduleViewChange(pendingViewId);

    }

    /**
     * Forwards the event to the current view. A "start" event clears GameManager.isReady and a
     * "middle" event clears isLoaded; onAdDownloadFailed2 sets the same flags back to true. Other
     * names leave both flags as they are.
     */
    @Override
    public void onAdDownloadEvent2(String adDownloadEvent) {
        com.taltavik.debug.Debug.print("onAdDownloadEvent(" + adDownloadEvent + ")");
        GameView gameView = GameManager.currentView;
        if (gameView != null)
            gameView.onDownloadEvent(adDownloadEvent);
        if (adDownloadEvent.equals("start")) GameManager.isReady = false;
        else if (adDownloadEvent.equals("middle")) GameManager.isLoaded = false;
    }

    /**
     * On a refetch the method stops after loadRemoteConfig, so the button text, the positions and
     * applyRemoteConfig run only for the other states. Each key is read in its own try, so one bad
     * value does not skip the rest. An empty position string keeps the previous point.
     */
    @Override
    public void onRemoteConfigFetched(RemoteConfigManager.RemoteConfigState state) {
        loadRemoteConfig(state);
        if (state == RemoteConfigManager.RemoteConfigState.refetched)
            return;

        // Initialize cloud sync button text
        try {
            cloudSyncSignInButtonText = getRemoteConfigString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cloud sync button positions
        try {
            String cloudSyncPositionString = getRemoteConfigString("cloudSyncBtnPosition");
            if (cloudSyncPositionString != null && !cloudSyncPositionString.equals("")) {
                cloudSyncButtonPosition = new ScreenPoint(cloudSyncPositionString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String cloudSyncPositionMenuString = getRemoteConfigString("cloudSyncBtnPositionMenu");
            if (cloudSyncPositionMenuString != null && !cloudSyncPositionMenuString.equals("")) {
                cloudSyncMenuPosition = new ScreenPoint(cloudSyncPositionMenuString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyRemoteConfig(state);

    }

    /**
     * Each step has its own catch, so isRemoteConfigFetched becomes true even when the steps
     * before it threw.
     */
    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        try {
            OfflineLevelWallet.loadConfig(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PostNotificationRuntimePermissionManager.setConfig(RemoteConfigManager.getJSONObject("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("Remote Config Fetch Success ");
        isRemoteConfigFetched = true;
        try {
            // An empty or non-numeric value throws, is caught, and leaves the threshold as it was
            // (2.5 by default).
            lowEndRamThreshold = Float.parseFloat(getRemoteConfigString("LOW_END_DEVICE_RAM_THRESHOLD"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // parseBoolean returns true only for "true" in any letter case: "TRUE" gives true,
            // while "yes" gives false.
            if (!getRemoteConfigString("showPlayerID").isEmpty()) {
                showPlayerId = Boolean.parseBoolean(getRemoteConfigString("showPlayerID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the reward id is reset; the listener is not told here.
     */
    @Override
    public void onAdSkipped() {
        com.taltavik.debug.Debug.print("//** User Skipped Video");
        currentRewardId = -1;
    }

    /**
     * Reaches the caller as onAdShown and marks the ad as watched for the sound on return.
     */
    @Override
    public void onAdStarted() {
        if (adEventListener != null) {
            adEventListener.onAdShown();
        }
        isAdWatched = true;
    }

    /**
     * Sets isAdShowing, which onReturnFromAdEvent clears.
     */
    @Override
    public void onAdShown() {
        isAdShowing = true;
        com.taltavik.debug.Debug.print("onadshown", (short) 1);
    }

    /**
     * The current view is told first, then the reward id is reset. For "start" and "middle", the
     * matching GameManager flag is set to true, the reverse of onAdDownloadEvent2.
     */
    @Override
    public void onAdDownloadFailed2(String adName) {
        GameView gameView = GameManager.currentView;
        if (gameView != null)
            gameView.onDownloadFailed(adName);
        com.taltavik.debug.Debug.print("onAdDownloadFailed(" + adName + ")");
        currentRewardId = -1;
        if (adName.equals("start")) GameManager.isReady = true;
        else if (adName.equals("middle")) GameManager.isLoaded = true;
    }
}
