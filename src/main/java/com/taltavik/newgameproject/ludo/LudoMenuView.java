/*
 * Drives the main Ludo menu. The constructor installs a loading screen, and its runnable builds
 * the sub-screens, the Spine skeletons for the menu and the settings panel, the font, the side
 * buttons and the reward state. Each frame the view then updates and draws them. Screens never
 * switch directly: callers record a target with setPendingScreen, and onFrameStart applies it
 * through switchScreen once the game is not loading. Menu boxes only start a press animation, and
 * navigation happens when that animation completes in animationStateCompleteOfSkeleton. Static
 * fields keep state across menu instances until resetStatics clears them.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.ludoGameScreens.FreeThemeScreen;
import com.taltavik.newgameproject.ludo.ludoGameScreens.FreeThemeUnlockedScreen;
import com.taltavik.newgameproject.ludo.ludoGameScreens.RateMePopUp;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenAvatarAndCountrySelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenBoardSkinSelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenDiceSelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenEmojiPurchase;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingPnP;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingPvp;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingPvpWithSkinRewardOnAD;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingSnakeAndLadder;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingSnakeAndLadderWithSkinRewardOnAd;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenMatchMaking;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenPlayerStats;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenRecoveryReward;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenVsComputer;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWeclomeBackReward;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for skeleton animation ends, button presses, ad results and the rate-me
 * popup, so all of these callbacks feed back into the same pending-screen mechanism.
 */
public class LudoMenuView extends GameView implements AnimationEventListener, GUIObjectEventListener, AdEventListener, RateMePopUp.RateMeListener
{
    /**
     * Set by requestOnlinePlay and consumed in showScreen when screen id 437 is being closed;
     * cleared there and by resetStatics.
     */
    public static boolean onlinePlayRequested=false;
    /**
     * Animation ids are hashes of Spine animation names. They are compared against
     * SpineSkeleton.currentAnimation and against the ids passed to
     * animationStateCompleteOfSkeleton.
     */
    public static final int idleAnimation =PlatformService.hashString("idle");
    public static final int playOnlinePressAnimation =PlatformService.hashString("playOnlinePress");
    public static final int passNplayPressAnimation =PlatformService.hashString("passNplayPress");
    public static final int settingPressAnimation =PlatformService.hashString("settingPress");
    public static final int computerPressAnimation =PlatformService.hashString("computerPress");
    public static final int skinPressAnimation =PlatformService.hashString("skinPress");
    public static final int themePressAnimation =PlatformService.hashString("themePress");
    public static final int emojiPressAnimation =PlatformService.hashString("emojiPress");
    public static final int snakeNladderPressAnimation =PlatformService.hashString("snakeNladderPress");
    public static final int enterAnimation =PlatformService.hashString("enter");
    public static final int exitAnimation =PlatformService.hashString("exit");

    /**
     * Built from the same animation name as idleAnimation; it is used only in comparisons and
     * calls on settingSkeleton.
     */
    public static final int settingIdleAnimation =PlatformService.hashString("idle");

    public static final int soundOnAnimation =PlatformService.hashString("sound_on");
    public static final int musicOnAnimation =PlatformService.hashString("music_on");

    /**
     * Hidden state of the settings panel: set at load, when the exit animation ends, and whenever
     * showScreen returns to the bare menu.
     */
    public static final int blankAnimation =PlatformService.hashString("blank");
    /**
     * Set false at load and switched on in onFrameStart once the coin balance is low. Nothing sets
     * it back to false afterwards, so the free-coin button stays for the rest of this menu's life.
     */
    public boolean showFreeAdButton;
    /**
     * Set by setRecoverReward. onFrameStart consumes it once and shows the recover dialog only
     * when recoverCoinAmount is positive.
     */
    public static boolean recoverRewardPending = false;
    public static int recoverCoinAmount = 0;
    public static String recoverRewardKey = null;
    /**
     * Absolute time in epoch milliseconds: the first session time plus one day, computed during
     * loading. isFreeOfferExpired compares it with the current clock.
     */
    public static long freeOfferEndTime;
    public static boolean showFreeTimer = false;
    /**
     * Static, unlike the other bones; findBones assigns it again on each menu load.
     */
    public static Bone coinsBone;
    public Bone nameBone,userLevelBone,hudBone,settingBone,timerBone,themeBone,skinBone,emojisBone;
    public GameFont font;
    /**
     * Y of hudBone after the first positioned frames. Each frame subtracts GameGDX.currentOffset
     * from this saved base rather than from the live value, so the offset never accumulates.
     */
    public float hudBoneBaseY;
    public GUIObjectAnimated luckyWheelButton, emojiButton,diceSkinButton,themeButton;
    /**
     * Buttons that paintGui draws and onFrameStart updates. createMenuButtons builds the list and
     * includes the pack button only for slot layout, then removes it.
     */
    public static ArrayList guiButtons;
    public boolean exitRequested;
    public GUIObjectAnimated freeCoinButton;
    public RateMePopUp rateMePopUp;
    public boolean rateMeVisible;
    public boolean rewardCheckDone;
    public GUIObject privacyPolicyButton;
    public Point privacyButtonPosition;
    public boolean privacyButtonVisible;
    /**
     * Guards Game.initSystems so it runs on the first menu load only, until resetStatics clears
     * the flag.
     */
    public static boolean firstMenuLoaded;
    public static int[] availableMenus;
    /**
     * Optional JSON read by applyMenuConfig. Each key names a button and holds minimum thresholds
     * that isWithinLimits checks.
     */
    public static JSONObject menuConfig;

    //screens
    public static boolean screenSwitchPending = false;
    /**
     * Target for the next switchScreen. A null target with screenSwitchPending set means a return
     * to the bare menu.
     */
    public static Screen pendingScreen = null;
    public ScreenAvatarAndCountrySelect avatarScreen;
    public Screen pvpSettingsScreen;
    public ScreenGameSettingPnP pnpSettingsScreen;
    /**
     * The active sub-screen; null means the menu itself is showing and handles input. It is static
     * so the static switchScreen can swap it.
     */
    public static Screen currentScreen=null;
    public ScreenVsComputer vsComputerScreen;
    public ScreenPlayerStats playerStatsScreen;
    public ScreenMatchMaking matchMakingScreen;
    public ScreenWeclomeBackReward welcomeBackScreen;
    public ScreenDiceSelect diceSelectScreen;
    public ScreenEmojiPurchase emojiPurchaseScreen;
    public ScreenBoardSkinSelect boardSkinScreen;
    public FreeThemeScreen freeThemeScreen;
    public FreeThemeUnlockedScreen freeThemeUnlockedScreen;
    public Screen snakeLadderSettingsScreen;
    public ScreenLuckyWheel luckyWheelScreen;
    public ScreenRecoveryReward recoveryRewardScreen;
    public static LudoMenuView instance;

    public SpineSkeleton mainSkeleton;
    public CollisionSpine mainCollision;
    public SpineSkeleton settingSkeleton;
    public CollisionSpine settingCollision;

    public final int rewardDialogId = 909;
    public boolean recoverWon;
    /**
     * Dialog id for the recover-coins prompt. onUserSelection matches it to start the rewarded ad.
     */
    public int recoverDialogId=1020;
    public Rs10Pack rs10Pack;
    /**
     * Two-second cooldown for the privacy button: a press is ignored while the timer runs, and
     * onFrameStart stops it once it ticks out.
     */
    public Timer permissionTimer = new Timer(2.0f);
    /**
     * Floating coins added by spawnCoin. onFrameStart updates and prunes them, and paintGui draws
     * them only while no sub-screen is open.
     */
    public LinkedList coinsList;

    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObjectAnimated saveProgressButton;

    /**
     * Clears currentScreen so the loading helper assigned below is the only active screen.
     * instance is pointed at this view for the static refreshMenu.
     */
    public LudoMenuView()
    {
        super("ViewMenu");
        this.viewId = 508;
        BitmapCacher.loadBackground();
        currentScreen=null;
        instance=this;
        coinsList = new LinkedList();
        // Captured before the loader runs, so the remote-config wait below counts from
        // construction and not from the start of the runnable.
        long loadCallStartTimeAtNative = PlatformService.getCurrentTimeMillis();

        // With cloud sync on, builds the save-progress popup and button. When it is off,
        // saveProgressButton stays null, and every later use of it checks for null first.
        if(Game.isCloudSyncEnabled()){
            if(Game.saveProgressButtonPoint == null){
                // The button point lives on Game, so it is created once and reused by later menu
                // instances.
                Game.saveProgressButtonPoint = new ScreenPoint("180,512+offset");
            }
            saveProgressPopUp = new SaveYourProgressPopUp(447,this,"saveYourProgress",null);
            SkeletonResources skeletonResources= new SkeletonResources("Images/GUI/buttons_skeleton_cld/",0.8f);
            String animations[] ={"saveYourProgress","saveYourProgress","saveYourProgressPreassed","saveYourProgressPreassed"};
            saveProgressButton = GUIObjectAnimated.create(1,skeletonResources,Game.saveProgressButtonPoint.getX(), Game.saveProgressButtonPoint.getY(), animations, this);
            SaveYourProgressPopUp.initialize();
        }
        // The heavy setup lives in this runnable, handed to a ScreenViewLoadingHelper. The helper
        // becomes currentScreen, so painting and input go to it until a later switch replaces it.
        currentScreen=new ScreenViewLoadingHelper(new Runnable() {
            @Override
            public void run()
            {
                if(!firstMenuLoaded)
                {
                    firstMenuLoaded = true;
                    Game.initSystems();
                }
                BitmapCacher.loadButtons();
                BitmapCacher.loadUserLevelFont();
                MusicManager.playTrack(0.6f,"audio/ludo/music/menuMusic.ogg", -1);
                SoundManager.loadLudoCoreSounds();
                BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
                LudoPlayer.loadMiscValues();

                // Stays zero when the config value is missing or not a number, because the parse
                // exception is caught. Zero makes the wait loop below exit at once.
                float secToWaitForRemoteFetch = 0;

                try
                {
                    secToWaitForRemoteFetch = Float.parseFloat(Game.getRemoteConfigString("secToWaitForRemoteConfig"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Polls in 10 ms steps until remote config arrives or the configured time since
                // construction has passed; for example, 2.5 seconds allows up to 2500 ms. The
                // RemoteConfigReader loads run after this loop, so they see fetched values when
                // these arrived in time.
                while (!Game.isRemoteConfigFetched && (PlatformService.getCurrentTimeMillis() - loadCallStartTimeAtNative) < secToWaitForRemoteFetch*1000) {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {e.printStackTrace();}
                }


                RemoteConfigReader.loadSkins();
                RemoteConfigReader.loadMiscValues();
                RemoteConfigReader.loadLuckyWheelRewards();

                GUICoins.createPool();

                PlayerWallet.load();

                // Sub-screens are built anew on each load and all receive this view as their
                // owner. pnpSettingsScreen and avatarScreen share id 431.
                recoveryRewardScreen = new ScreenRecoveryReward(444,LudoMenuView.this);
                luckyWheelScreen = new ScreenLuckyWheel(443,LudoMenuView.this);
                playerStatsScreen = new ScreenPlayerStats(432,LudoMenuView.this);
                matchMakingScreen = new ScreenMatchMaking(430,LudoMenuView.this);
                welcomeBackScreen = new ScreenWeclomeBackReward(445,LudoMenuView.this);
                pnpSettingsScreen = new ScreenGameSettingPnP(431,LudoMenuView.this);
                avatarScreen = new ScreenAvatarAndCountrySelect(431,LudoMenuView.this);
                vsComputerScreen = new ScreenVsComputer(433,LudoMenuView.this);
                diceSelectScreen = new ScreenDiceSelect(434,LudoMenuView.this);
                emojiPurchaseScreen = new ScreenEmojiPurchase(446,LudoMenuView.this);
                boardSkinScreen = new ScreenBoardSkinSelect(435,LudoMenuView.this);
                // When touch is enabled, the snake-and-ladder and PvP settings screens use their
                // SkinRewardOnAd variants; otherwise the plain variants are built.
                if(Game.isTouchEnabled)
                {
                    snakeLadderSettingsScreen = new ScreenGameSettingSnakeAndLadderWithSkinRewardOnAd(436,LudoMenuView.this);
                }
                else
                {
                    snakeLadderSettingsScreen = new ScreenGameSettingSnakeAndLadder(436,LudoMenuView.this);
                }
                freeThemeScreen = new FreeThemeScreen(439, LudoMenuView.this);
                freeThemeUnlockedScreen = new FreeThemeUnlockedScreen(440, LudoMenuView.this);

                if (Game.isTouchEnabled)
                {
                    pvpSettingsScreen = new ScreenGameSettingPvpWithSkinRewardOnAD(428, LudoMenuView.this);
                }
                else
                {
                    pvpSettingsScreen = new ScreenGameSettingPvp(428, LudoMenuView.this);
                }

                //mainSkeleton
                SkeletonResources sk = new SkeletonResources("Images/GUI/mainScreen_skeleton", Float.parseFloat((String)BitmapCacher.scaleConfig.get("menuScale")));
                // Each skeleton's scale comes from Scales.csv, which is read by loadScales above;
                // that call must come before this point.
                mainSkeleton = new SpineSkeleton(LudoMenuView.this,sk);
                mainCollision = new CollisionSpine(mainSkeleton.skeleton);
                mainSkeleton.setAnimation(LudoMenuView.idleAnimation,true);

                //settingSkeleton
                SkeletonResources st = new SkeletonResources("Images/GUI/mainScreenSetting_skeleton", Float.parseFloat((String)BitmapCacher.scaleConfig.get("menuSettingScale")));
                settingSkeleton = new SpineSkeleton(LudoMenuView.this,st);
                settingCollision = new CollisionSpine(settingSkeleton.skeleton);
                // The settings panel starts hidden on its blank animation. Three updateFrame calls
                // advance it so that its pose and collision boxes exist before first use.
                settingSkeleton.setAnimation(LudoMenuView.blankAnimation,true);
                settingSkeleton.updateFrame();
                settingSkeleton.updateFrame();
                settingSkeleton.updateFrame();

                // Must run after mainSkeleton exists and before hudBone is read below.
                findBones();

                // Centering the skeleton and updating two frames gives hudBone a settled world
                // pose, which is then saved as hudBoneBaseY.
                mainSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);
                mainSkeleton.updateFrame();
                mainSkeleton.updateFrame();

                hudBoneBaseY = hudBone.getY();

                try {
                    // Turns off dispose-list registration while the font is created, then restores
                    // the previous flag.
                    boolean cache = ListsToDisposeLists.addToDisposeList;
                    ListsToDisposeLists.addToDisposeList = false;
                    font = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
                    ListsToDisposeLists.addToDisposeList = cache;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The first-session time is kept in Storage, and -1 means none has been saved yet.
                // The first load stores the current time.
                String firsSessionTime = Storage.getValue("firstSessionTime","-1");

                long firstTimePlayed = Long.parseLong(firsSessionTime);

                if(firstTimePlayed==-1){
                    firstTimePlayed = System.currentTimeMillis();
                    Storage.saveValue("firstSessionTime","" +firstTimePlayed);
                }

                // Example: a first session at time T gives an offer end of T + 86,400,000 ms.
                freeOfferEndTime = firstTimePlayed + TimeUnit.DAYS.toMillis(1); //set free offer end time to 24 hours

                // Id 101 maps to a rewarded coin ad in onGUIObjectPressed. The button is drawn
                // only while showFreeAdButton is true.
                freeCoinButton = GUIObjectAnimated.createWithSkeleton(101,new SpineSkeleton(LudoMenuView.this, new SkeletonResources("Images/GUI/freeCoin_skeleton", 0.4f)),GameManager.worldWidth*0.12f,GameManager.worldHeight*0.18f, new String[]{"idle","idle","press","press"}, LudoMenuView.this);
                freeCoinButton.triggersGame = false;
                // Must run after the skeleton is positioned, because createMenuButtons places the
                // buttons at the world positions of mainSkeleton's slot bones.
                createMenuButtons();

                showFreeAdButton = false;

                RemoteConfigReader.loadEntryCosts();

                {
                    // The condition holds two dash-separated parts: the minimum number of games,
                    // then a store list. With a minimum of 5, the popup appears once Ludo or Snake
                    // games played reach 5 and the platform allows the listed stores.
                    String rateMeConfig = PlayerDataLudoGame.rateMeCondition;
                    String[] splitConfig = rateMeConfig.split("-");
                    int minPlay = Integer.parseInt(splitConfig[0]);
                    String availableOnStores = splitConfig[1];

                    rateMeVisible = PlatformService.shouldShowRateApp(availableOnStores) && (PlayerDataLudoGame.getLudoGamesPlayed() >= minPlay || PlayerDataLudoGame.getSnakeGamesPlayed() >= minPlay);
                    if(rateMeVisible) {

                        rateMePopUp = new RateMePopUp(LudoMenuView.this);
                    }
                }
                rewardCheckDone = false;

                // Hours since the stored pause time; for example, 7,200,000 ms elapsed gives 2.0
                // hours. With no stored time the default is now, giving about zero hours. The
                // factor is set only before the reward has been shown, and a factor above
                // minMultiplier marks the reward as due.
                if(!ScreenWeclomeBackReward.rewardClaimed) {
                    long lastTimeGamePaused = Long.parseLong(Storage.getValue("lastTimeGamePaused", "" + System.currentTimeMillis()));
                    float hoursPassed = (System.currentTimeMillis() - lastTimeGamePaused) / 3.6E06F;
                    if (!ScreenWeclomeBackReward.rewardShown) ScreenWeclomeBackReward.rewardHoursFactor = hoursPassed;
                    if (ScreenWeclomeBackReward.rewardHoursFactor > ScreenWeclomeBackReward.minMultiplier) {
                        ScreenWeclomeBackReward.adWatched = true;
                    }
                }

                // Stamped after the check above, so the next load measures from this launch.
                Storage.saveValue("lastTimeGamePaused",""+System.currentTimeMillis());

                // A due reward is consumed here: it is marked claimed so later loads skip the
                // check, and the welcome-back screen is queued.
                if(ScreenWeclomeBackReward.adWatched) {
                    ScreenWeclomeBackReward.rewardClaimed = true;
                    ScreenWeclomeBackReward.adWatched = false;
                    setPendingScreen(welcomeBackScreen);
                }

                privacyButtonPosition = new Point();
                privacyButtonPosition.x =(int) (GameManager.worldWidth*0.09f);
                privacyButtonPosition.y = (int) (GameManager.worldHeight*0.9f);
                privacyPolicyButton = GUIObject.fromBitmapSized(13, (int)privacyButtonPosition.x, (int)privacyButtonPosition.y, new Bitmap("Images/privacyPolicy.png"), 100, 100);
                // Connectivity is checked on a separate thread. The privacy button stays hidden
                // until that thread sets privacyButtonVisible to true.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utility.isInternetConnected())
                            privacyButtonVisible = true;
                        else privacyButtonVisible = false;
                    }
                });
                t.start();

            }
        },this);

        // Both calls run in the constructor itself, after the loading helper has been assigned to
        // currentScreen.
        IAP.init();
        currentScreen.init();
    }

    private void findBones()
    {
        nameBone = mainSkeleton.skeleton.findBone("name");
        userLevelBone = mainSkeleton.skeleton.findBone("userLevel");
        coinsBone = mainSkeleton.skeleton.findBone("coins");
        hudBone = mainSkeleton.skeleton.findBone("hudBone");
        settingBone = mainSkeleton.skeleton.findBone("setting");
        timerBone = mainSkeleton.skeleton.findBone("timer");
        themeBone = mainSkeleton.skeleton.findBone("theme");
        skinBone = mainSkeleton.skeleton.findBone("skin");
        emojisBone = mainSkeleton.skeleton.findBone("emojis");
    }
    /**
     * Clears static state that would otherwise carry over to the next menu instance.
     * currentScreen, pendingScreen and menuConfig are not reset here; the constructor clears
     * currentScreen itself.
     */
    public static void resetStatics(){
        recoverRewardPending = false;
        recoverCoinAmount = 0;
        recoverRewardKey = null;
        onlinePlayRequested=false;
        instance = null;
        firstMenuLoaded = false;
        screenSwitchPending = false;
    }
    public static void resetFirstTimeMenu()
    {
        Storage.saveValue("firstTimeMenu", "false");
    }
    /**
     * The empty string also matches because of the * quantifier, so callers check for empty input
     * separately. null returns false.
     */
    public static boolean isAlphanumeric(String str) {
        if (str == null) return false;
        return str.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * The offer counts as expired once the clock reaches freeOfferEndTime; a remaining time of
     * exactly zero already counts as expired.
     */
    public static boolean isFreeOfferExpired() {
        long pendingTime = freeOfferEndTime - System.currentTimeMillis();
        return pendingTime <= 0;
    }

    /**
     * Opens matchmaking on the live menu through the normal pending switch, and does nothing when
     * no menu exists.
     */
    public static void refreshMenu() {
        if (instance != null) {
            instance.showMatchMaking();
        }
    }
    /**
     * Only records the request; the switch itself happens in switchScreen on a later frame. A
     * second call before then overwrites the first target.
     */
    public static void setPendingScreen(Screen screen) {
        screenSwitchPending = true;
        pendingScreen = screen;
    }
    /**
     * Exits the old screen before it initialises and enters the new one. A null target instead
     * logs a menu screen view, because the bare menu becomes current. The only caller is
     * onFrameStart, and only while the game is not loading.
     */
    private static void switchScreen() {
        if (screenSwitchPending) {
            if (currentScreen != null) {
                currentScreen.onExit();
            }
            if(pendingScreen != null) {
                pendingScreen.init();
                pendingScreen.onEnter();
            }else {
                trackScreenView();
            }
            currentScreen = pendingScreen;
            pendingScreen = null;
            screenSwitchPending = false;
        }
    }

    public static void setRecoverReward(String key,int reward)
    {
        recoverRewardKey = key;
        recoverRewardPending = true;
        recoverCoinAmount = reward;
    }

    public static void requestOnlinePlay()
    {
        onlinePlayRequested = true;
    }

    /**
     * Setup happens in the constructor and its loader, and drawing happens in paintGui, so
     * onEnter, paint, paint3D, onExit and onPause are left empty.
     */
    @Override
    public void onEnter()
    {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float frameTime)
    {

    }

    @Override
    public void paint3D(ModelBatch g) {

    }

    /**
     * Screen ids 437 and 428 paint alone, with no menu behind them. Otherwise the menu is drawn
     * first and any open screen is painted over a translucent overlay.
     */
    @Override
    public void paintGui(PolygonSpriteBatch g)
    {
        if(exitRequested)return;
        if(currentScreen != null && (currentScreen.id == 437 || currentScreen.id == 428)){
            currentScreen.paint(g);
            return;
        }

        if(BitmapCacher.backgroundBitmap!=null) Bitmap.drawBitmap(g, BitmapCacher.backgroundBitmap, GameManager.worldWidth / 2.0F - BitmapCacher.backgroundBitmap.getWidth() / 2, GameManager.worldHeight / 2 - BitmapCacher.backgroundBitmap.getHeight() / 2);

        for(int i=0;i<guiButtons.size();i++)
        {
            ((GUIObjectAnimated)guiButtons.get(i)).draw(g);
        }

        // The settings panel is rendered after the main skeleton, so it overlaps the main menu.
        SpineSkeleton.render(g, mainSkeleton.skeleton);
        SpineSkeleton.render(g, settingSkeleton.skeleton);

        mainCollision.paint(g,Point.ZERO);
        settingCollision.paint(g, Point.ZERO);

        // The save-progress button is hidden while the rate-me popup is up.
        if(!rateMeVisible && saveProgressButton != null) {
            saveProgressButton.draw(g);
        }

        // The balance of currency 1 is cut to an int before formatting; a balance of 1234.7 is
        // shown as 1234.
        int playerWalletCoins = (int) PlayerWallet.getBalance(1);

        font.drawCenteredScaled(g, com.taltavik.gamemanager.Utility.formatCount(playerWalletCoins), coinsBone.getWorldX(), coinsBone.getWorldY(), coinsBone.getWorldScaleX());

        String name = PlayerDataLudoGame.getPlayerName();

        font.drawCenteredScaled(g, name, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX());

        if (showFreeAdButton) freeCoinButton.draw(g);

        // The remaining offer time is drawn 15 units below the timer bone, at half the bone's
        // scale.
        if(showFreeTimer && !isFreeOfferExpired()) {
            long pendingTime = freeOfferEndTime - System.currentTimeMillis();
            freeThemeScreen.font.drawCenteredScaled(g,""+ Time.formatDuration(pendingTime), timerBone.getWorldX(), timerBone.getWorldY()-15.0f, timerBone.getWorldScaleX()*0.5f);
        }

        if(currentScreen!=null){
            // The overlay reaches 500 units beyond every edge with alpha 200, so it still covers
            // the screen when the view is offset.
            Bitmap.fillRect(g, -500, -500, GameManager.worldWidth +1000, GameManager.worldHeight +1000, 0,0,0,200);
            currentScreen.paint(g);
        }
        if(currentScreen == null)
        {
            // Iteration is wrapped in startBuffering and flushBuffer, the same pairing that
            // onFrameStart uses when it removes coins.
            Iterator<GUICoins> iter = coinsList.iterator();
            coinsList.startBuffering();

            while (iter.hasNext()) {
                GUICoins coin = iter.next();
                coin.paint(g, Point.ZERO);
            }
            coinsList.flushBuffer();

            BitmapCacher.drawPlayerRank(g, userLevelBone);
        }

        if(currentScreen == null && rs10Pack != null){
            rs10Pack.drawPack(g);
        }

        // The rate-me popup shows only on the bare menu, over its own overlay.
        if(rateMeVisible && currentScreen == null){
            Bitmap.fillRect(g, -500, -500, GameManager.worldWidth +1000, GameManager.worldHeight +1000, 0,0,0,200);
            rateMePopUp.render(g);
        }

        try {
            // Shown only on Android and only on the bare menu. Any Throwable is printed so that a
            // failure here does not end the frame.
            if(Game.showPlayerId && Gdx.app.getType() == Application.ApplicationType.Android && currentScreen == null){
                String id = "Player ID:" + Utility.getDeviceUID() + " ";
                // Centers the text drawn at half scale: half of the string width, times 0.5, is
                // subtracted from mid-screen.
                GuiViewAssetCacher.gameFont.drawTintedScaled(id, g, (GameManager.worldWidth*0.5f - GuiViewAssetCacher.gameFont.getStringWidth(id)/2*0.5f), (int)(GameManager.worldHeight*0.98f) - GameGDX.currentOffset, 255, 255, 255, 180, 0.5f);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

        if(privacyButtonVisible && currentScreen == null){
            privacyPolicyButton.draw(g);
        }
    }

    @Override
    public void onExit()
    {

    }

    /**
     * Marks a start ad as pending, then takes one of three paths. If a start ad is ready, it is
     * shown, the middle and end ads are preloaded, afterAdAction is set to 56, and matchmaking is
     * not opened here. If neither start nor middle is downloading and no middle ad is ready, the
     * middle ad starts loading and matchmaking opens. Otherwise matchmaking opens directly.
     */
    public void onPlayClick()
    {
        Game.isStartAdPending = true;
        if(Game.hasPlayedEnoughGamesForAds() && !Game.adsDisabled && AdManager.isAdReady("start")){
            System.out.println("<<AdFlow>> Level Loading >>  Showing start...");
            AdManager.showAd("start");
            AdManager.loadAd("middle");
            AdManager.loadAd("end");
            Game.afterAdAction = 56;
        }
        else if(!Game.adsDisabled && (!AdManager.isAdDownloading("start") && !AdManager.isAdDownloading("middle") && !AdManager.isAdReady("middle"))){
            System.out.println("<<AdFlow>> Level Loading >>  downloading middle...");
            AdManager.loadAd("middle");
            showMatchMaking();
        } else {
            showMatchMaking();
        }
    }
    @Override
    public void onPointerPressed(int a, int x, int y)
    {

        // Presses only reach an open screen; the menu reacts to taps on release.
        if (currentScreen != null)
        {
            currentScreen.pointerPressed(a,x, y);
            return;
        }
    }
    public void showMatchMaking() {

        showScreen(matchMakingScreen, false);
    }

    @Override
    public void onPointerReleased(int i, int x, int y)
    {
        // Order of checks: open screen, rate-me popup, save button, pack, free-coin button,
        // settings boxes, main boxes, side buttons, privacy button. Each handler that consumes the
        // tap returns before the later ones see it.
        if (currentScreen != null)
        {
            currentScreen.pointerReleased(i,x, y);
            return;
        }
        if (rateMeVisible) {
            rateMePopUp.handleTouch(x, y);
            rateMePopUp.handleRelease(x, y);
            return;
        }

        // Only the click sound plays here; the popup itself opens from onGUIObjectPressed.
        if(saveProgressButton!=null && saveProgressButton.containsPoint(x,y)){
            Game.playClickSound();
            return;
        }

        if(rs10Pack.onTouch(x, y)) return;

        if(showFreeAdButton) {
            // The result is ignored, so a tap here still falls through to the hit-box checks
            // below.
            freeCoinButton.containsPoint(x, y);
        }
        String hitBox = "";
        // Settings boxes are checked first and return, so they win over any main box under the
        // panel. The actual toggle happens when the on animation completes.
        hitBox = settingCollision.getCollidedBoxName(x,y);
        switch (hitBox){
            case "music_box":
                if(settingSkeleton.currentAnimation!=musicOnAnimation)settingSkeleton.setAnimation(musicOnAnimation,false);
                return;
            case "sound_box":
                if(settingSkeleton.currentAnimation!=soundOnAnimation)settingSkeleton.setAnimation(soundOnAnimation,false);
                return;
        }

        // Main boxes only start their press animation, and setAnimation is skipped if that
        // animation is already current; navigation waits for the completion callback. The avatar
        // box is the exception and queues the stats screen at once.
        hitBox = mainCollision.getCollidedBoxName(x,y);
        switch (hitBox){
            case "passNplay_box":
                if(mainSkeleton.currentAnimation!=passNplayPressAnimation)mainSkeleton.setAnimation(passNplayPressAnimation,false);
                break;
            case "setting_box":
                if(mainSkeleton.currentAnimation!=settingPressAnimation)mainSkeleton.setAnimation(settingPressAnimation,false);
                break;
            case "computer_box":
                if(mainSkeleton.currentAnimation!=computerPressAnimation)mainSkeleton.setAnimation(computerPressAnimation,false);
                break;
            case "skin_box":
                if(mainSkeleton.currentAnimation!=skinPressAnimation)mainSkeleton.setAnimation(skinPressAnimation,false);
                break;
            case "theme_box":
                if(mainSkeleton.currentAnimation!=themePressAnimation)mainSkeleton.setAnimation(themePressAnimation,false);
                break;
            case "emojis_box":
                if(mainSkeleton.currentAnimation!=emojiPressAnimation)mainSkeleton.setAnimation(emojiPressAnimation,false);
                break;
            case "snakesNladders_box":
                if(mainSkeleton.currentAnimation!=snakeNladderPressAnimation)mainSkeleton.setAnimation(snakeNladderPressAnimation,false);
                break;
            case "playOnline_box":
                if(mainSkeleton.currentAnimation!=playOnlinePressAnimation)mainSkeleton.setAnimation(playOnlinePressAnimation,false);
                break;
            case "avatar_box":
                Game.playClickSound();
                setPendingScreen(playerStatsScreen);
                break;
            default:
                break;
        }

        for(int j=0;j<guiButtons.size();j++)
        {
            if(((GUIObjectAnimated)guiButtons.get(j)).containsPoint(x, y)) return;
        }

        // Guarded by permissionTimer, so repeated taps within two seconds do not request
        // permission again.
        if(privacyButtonVisible && currentScreen == null ){
            if(privacyPolicyButton.containsPoint(x,y)){
                if(!permissionTimer.isRunning()){
                    permissionTimer.start();
                    Game.playClickSound();
                    PermissionManager.requestPermission(true);
                }
            }
        }
    }

    @Override
    public void onPointerDragged(int i, int x, int y)
    {
        if (currentScreen != null)
        {
            currentScreen.pointerDragged(i,x, y);
            return;
        }
        // On the rate-me popup, drags are passed to its release handler.
        if(rateMeVisible && currentScreen == null){
            rateMePopUp.handleRelease(x, y);
            return;
        }
        rs10Pack.onTouch(x, y);
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {
        // Queues a return to the bare menu, which closes any open sub-screen on the next switch.
        setPendingScreen(null);
    }

    /**
     * When online play is pending and screen 437 is being closed, connection and coins are checked
     * first. Enough coins, or debug mode, goes straight to matchmaking; for example, an entry of
     * 500 with a balance of 400 shows Insufficient Coins. On failure the close goes ahead after
     * the dialog.
     */
    @Override
    public void showScreen(Screen screen, boolean downloadFailed)
    {
        // Immediate handling for online play
        if (onlinePlayRequested && screen == null) {
            if (currentScreen != null && currentScreen.id == 437) {
                onlinePlayRequested = false;

                // Check internet connection first
                if (!GameGDX.instance.platformUtilities.isConnected()) {
                    PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
                } else {
                    // Enough coins (or debug mode): proceed to matchmaking
                    if (!(PvpGameSettings.getEntryAmount() > PlayerWallet.getBalance(1)) || Debug.debugMode) {
                        setPendingScreen(matchMakingScreen);
                        return;
                    }
                    PlatformService.showOkDialogChecked("Insufficient Coins", "Not enough coins to play match");
                }
            }
        }
        setPendingScreen(screen);
        // Closing to the menu hides the settings panel. Once the free offer has run out and the
        // free skin is unused, it also re-poses the menu and queues the unlocked-theme screen
        // instead.
        if(screen == null){
            if(settingSkeleton.currentAnimation!=blankAnimation)settingSkeleton.setAnimation(blankAnimation,true);
            if(showFreeTimer && isFreeOfferExpired() && !PlayerDataLudoGame.hasUsedFreeSkin())
            {
                hudBone.setPosition(hudBone.getX(), hudBoneBaseY - GameGDX.currentOffset);
                mainSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);
                mainSkeleton.updateFrame();
                mainSkeleton.updateFrame();
                setPendingScreen(freeThemeUnlockedScreen);
            }
        }
    }

    /**
     * Per-frame order: exit handling, pending switch, screen update, then menu state. While any
     * screen other than id 445 is current, the menu part is skipped; with 445 the menu keeps
     * updating beneath it.
     */
    @Override
    public void onFrameStart()
    {
        if (exitRequested)
        {
            // GameManager.currentView is cleared before disposal, and any exception is printed so
            // that exitApp still runs.
            try
            {
                GameView v = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (v != null) v.deallocate();
                ListsToDisposeLists.addToDisposeList = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            PlatformService.exitApp();
            return;
        }

        if(!GameGDX.instance.isLoading) switchScreen();

        if(currentScreen != null){
            currentScreen.update();

            if(currentScreen.id != 445) return ;
        }

        if(saveProgressButton!=null){
            saveProgressButton.update();
        }

        Iterator<GUICoins> iter = coinsList.iterator();
        coinsList.startBuffering();
        while (iter.hasNext()) {

            GUICoins coin = iter.next();
            if(coin.shouldRemove()) {
                iter.remove();
            }else {
                coin.update();
            }
        }
        coinsList.flushBuffer();

        // A balance of 1000 qualifies and 1001 does not. The flag is also saved to Storage.
        if(!showFreeAdButton && PlayerWallet.getBalance(1) <= 1000.0f){
            Storage.saveValue("showFreeAdButton", "true");
            showFreeAdButton = true;
        }

        // Cleared before the dialog, so each request shows the dialog at most once.
        if(recoverRewardPending){
            recoverRewardPending = false;
            if(recoverCoinAmount > 0){
                PlatformService.showCheckboxDialog(recoverDialogId, "Free Coins", "Chance to recover lost coins, Earn ~ " + recoverCoinAmount + " Free Coins by watching a short video", new String[] {"^ Free"}, null);
            }
        }


        // Recomputed from the saved base every frame, so a changing currentOffset moves the HUD
        // without drift.
        hudBone.setPosition(hudBone.getX(), hudBoneBaseY - GameGDX.currentOffset);

        for(int i = 0; i < guiButtons.size(); i++){
            ((GUIObjectAnimated)guiButtons.get(i)).update();
        }

        mainSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);
        mainSkeleton.updateFrame();
        mainCollision.update();

        // The panel follows the main skeleton's setting bone, so mainSkeleton must be updated
        // before this.
        settingSkeleton.skeleton.setPosition(settingBone.getWorldX(),settingBone.getWorldY());
        settingSkeleton.updateFrame();
        settingCollision.update();

        // The audio attachments are set from the stored preferences every frame, so they always
        // match the current toggles.
        if(!PlayerProfile.isMusicEnabled()) settingSkeleton.skeleton.setAttachment("music","musicPressed");
        else  settingSkeleton.skeleton.setAttachment("music","music");

        if(!PlayerProfile.isSfxEnabled()) settingSkeleton.skeleton.setAttachment("sound","soundPressed");
        else  settingSkeleton.skeleton.setAttachment("sound","sound");

        mainSkeleton.skeleton.setAttachment("P1_avatar", PlayerDataLudoGame.getAvatar());

        // The free tag stays on the theme entry until the free skin has been used.
        if(!PlayerDataLudoGame.hasUsedFreeSkin())mainSkeleton.skeleton.setAttachment("free", "free");
        else mainSkeleton.skeleton.setAttachment("free",null);

        if (showFreeAdButton) {
            freeCoinButton.scale = 0.8f;
            // Re-placed each frame so the button tracks currentOffset.
            freeCoinButton.setPosition(freeCoinButton.getX(), GameManager.worldHeight*0.18f + GameGDX.currentOffset);
            freeCoinButton.update();
        }

        rs10Pack.update();

        if(permissionTimer.tick()){
            permissionTimer.stop();
        }
    }

    /**
     * Key 111 sets the player name, and keys 1010 to 1015 are forwarded to the open screen. Both
     * paths need non-null, non-empty input made only of letters and digits; any other input shows
     * the same error dialog.
     */
    @Override
    public void onMessage(int keyCode, String s) {

        if (keyCode == 111) {
            if (s != null && !s.contains(" ") && isAlphanumeric(s)&& !s.equals("")) {
                PlayerDataLudoGame.setPlayerName(s);
            } else {
                PlatformService.showOkDialogChecked("Error", "Name cannot contain spaces or special characters");
            }
        }else if(keyCode >= 1010 && keyCode <= 1015) {
            if (s != null && !s.contains(" ") && isAlphanumeric(s) && !s.equals("")) {
                if(currentScreen != null) {
                    currentScreen.onUserInput(keyCode,s);
                }
            } else {
                PlatformService.showOkDialogChecked("Error", "Name cannot contain spaces or special characters");
            }
        }
    }

    @Override
    public void handleKeyReleased(int i, int i1) {

    }

    @Override
    public void handleKeyHeld(int i, int i1) {

    }

    @Override
    public void handleKeyPressed(int i, int i1) {

    }

    /**
     * Dialog 1010 with button 0 requests exit, which runs at the next onFrameStart. The recover
     * dialog sets recoverWon before the ad, so onAdShown pays the recover amount instead of the
     * default 500. Every selection except the exit is also forwarded to the open screen.
     */
    @Override
    public void onUserSelection(int id, int button, String[] inputs)
    {
        if(id==1010){
            if (button == 0) {
                exitRequested = true;
                return;
            }
        }else if(id == recoverDialogId){
            recoverWon = true      ;
            Game.showRewardedAd("MenuRecoverReward_"+recoverRewardKey,this,"MenuRecoverReward_"+recoverRewardKey);
        }
        if(currentScreen != null){
            currentScreen.onUserSelection(id,button,inputs);
        }
    }

    @Override
    public void onRateDone() {
        rateMeVisible = false;
    }

    /**
     * Each press animation's end queues its screen and returns the main skeleton to idle. The
     * settings press toggles the panel, and the enter and exit endings settle it into idle or
     * blank. The sound-on and music-on endings flip the stored preference.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == playOnlinePressAnimation) {
            if (!GameGDX.instance.platformUtilities.isConnected()) {
                PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
            } else {
                setPendingScreen(pvpSettingsScreen);
            }
            mainSkeleton.setAnimation(idleAnimation, true);
        }
        if (animationId == passNplayPressAnimation) {
            setPendingScreen(pnpSettingsScreen);
            mainSkeleton.setAnimation(idleAnimation, true);
        } else if (animationId == computerPressAnimation) {
            setPendingScreen(vsComputerScreen);
            mainSkeleton.setAnimation(idleAnimation, true);
        } else if (animationId == skinPressAnimation) {
            setPendingScreen(diceSelectScreen);
            mainSkeleton.setAnimation(idleAnimation, true);
        } else if (animationId == emojiPressAnimation) {
            setPendingScreen(emojiPurchaseScreen);
            mainSkeleton.setAnimation(idleAnimation, true);
        } else if (animationId == themePressAnimation) {
            // The free-theme offer screen is shown until the free skin has been used; after that,
            // the regular board skin screen opens.
            if (!PlayerDataLudoGame.hasUsedFreeSkin()) {
                setPendingScreen(freeThemeScreen);
            } else {
                setPendingScreen(boardSkinScreen);
            }
            mainSkeleton.setAnimation(idleAnimation, true);
        } else if (animationId == snakeNladderPressAnimation) {
            setPendingScreen(snakeLadderSettingsScreen);
            mainSkeleton.setAnimation(idleAnimation, true);
        } else if (animationId == settingPressAnimation) {
            mainSkeleton.setAnimation(idleAnimation, true);
            // toggle the settings panel: close it when open, open it otherwise
            if (settingSkeleton.currentAnimation == settingIdleAnimation) {
                settingSkeleton.setAnimation(exitAnimation, false);
            } else {
                settingSkeleton.setAnimation(enterAnimation, false);
            }
        } else if (animationId == enterAnimation) {
            settingSkeleton.setAnimation(settingIdleAnimation, true);
        } else if (animationId == exitAnimation) {
            settingSkeleton.setAnimation(blankAnimation, true);
        } else if (animationId == soundOnAnimation) {
            settingSkeleton.setAnimation(settingIdleAnimation, true);
            PlayerProfile.setSfxEnabled(!PlayerProfile.isSfxEnabled());
        } else if (animationId == musicOnAnimation) {
            ExtensionManager.requestAudioFocus2(null);
            settingSkeleton.setAnimation(settingIdleAnimation, true);
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
        }
    }

    /**
     * Among the ad callbacks only onAdShown acts; loaded, failed and closed are ignored.
     */
    @Override
    public void onAdLoaded() {

    }

    /**
     * Saves the pause time for the next welcome-back check. Menu resources and the matchmaking
     * screen's resources are released only when matchmaking is not the current screen.
     */
    @Override
    public void deallocate() {
        Storage.saveValue("lastTimeGamePaused", "" + System.currentTimeMillis());
        Debug.print("deallocate menu");
        if (!(currentScreen instanceof ScreenMatchMaking)) {
            disposeMenuResources();
            matchMakingScreen.releaseResources();
        }
        if (privacyPolicyButton != null) {
            privacyPolicyButton.deallocate();
        }
        privacyPolicyButton = null;
        if (privacyButtonPosition != null) {
            privacyButtonPosition.release();
        }
        privacyButtonPosition = null;
    }

    @Override
    public void onAdFailed() {

    }

    /**
     * recoverWon tells the recover ad apart from the free-coin ad. The recover branch pays
     * recoverCoinAmount and queues the recovery reward screen; the other branch pays a flat 500.
     * Both add to currency 1 and log the source.
     */
    @Override
    public void onAdShown() {

        if(recoverWon){
            PlatformService.showOkDialogChecked("You won!","Congratulations You won ~" +recoverCoinAmount + " Coins");
            recoverWon = false;
            PlayerWallet.add(recoverCoinAmount,1);
            ScoreManager.logCurrencySource("MenuRecoverReward_"+recoverRewardKey,recoverCoinAmount,"NA","NA");

            recoveryRewardScreen.setReward(recoverCoinAmount,recoverRewardKey);
            setPendingScreen(recoveryRewardScreen);

        }else {
            PlatformService.showOkDialogChecked("Congratulations","You got ~500 free coins");
            PlayerWallet.add(500.0f,1);
            ScoreManager.logCurrencySource("Menu",500,"NA","NA");
        }

    }

    @Override
    public void onGUIObjectDisabled(GUIObjectAnimated object) {
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Ids 101 to 105 are the free-coin ad, lucky wheel, emoji, dice skin and board theme buttons.
     * The lucky wheel first returns every floating coin to the pool and clears the list, then
     * queues the wheel.
     */
    @Override
    public void onGUIObjectPressed(GUIObjectAnimated object)
    {
        if(object.getId()==101) Game.showRewardedAd("coins", this, "MenuFreeCoins");
        else if(object.getId()==103) setPendingScreen(emojiPurchaseScreen);
        else if(object.getId()==104) setPendingScreen(diceSelectScreen);
        else if(object.getId()==105) setPendingScreen(boardSkinScreen);
        else if(object.getId()==102){
            for(int i = 0; i < coinsList.size(); i++){
                ((GUICoins) coinsList.get(i)).returnToPool();
            }
            coinsList.clear();
            setPendingScreen(luckyWheelScreen);
        }
        else if(saveProgressButton!=null && object.getId() == saveProgressButton.getId()){
            setPendingScreen(saveProgressPopUp);
        }
    }

    /**
     * Static teardown used by deallocate and disposeLists: the coin pool is released first, then
     * the shared lists, bitmaps, statics and sounds.
     */
    public static void disposeMenuResources()
    {
        GUICoins.disposePool();

        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAll();
        Bitmap.disposeAll();
        Bitmap.disposeAll();
        DeallocateStatic.deallocateAll();

        SoundManager.unloadAll();
    }

    /**
     * Uses the same matchmaking guard as deallocate.
     */
    @Override
    public void disposeLists() {
        if(!(currentScreen instanceof ScreenMatchMaking))disposeMenuResources();
    }

    @Override
    public void onBackPressed()
    {
        // Nothing happens while a popup is open or on the bare menu. Otherwise the open screen
        // handles it.
        if(subViews.size()>0) return;

        if(currentScreen!=null){
            currentScreen.onBackPressed();
        }
    }

    /**
     * A null coin from the pool is dropped, so coinsList holds only real coins.
     */
    public void spawnCoin(float x, float y)  {
        GUICoins coin = GUICoins.spawnCoin(x, y,0.3f);
        if(coin != null) {
            coinsList.add(coin);
        }
    }

    /**
     * Logged when switchScreen returns to the bare menu. A failure only prints a debug message.
     */
    private static void trackScreenView(){
        try {
            DictionaryKeyValue parametres = new DictionaryKeyValue();
            parametres.put("ScreenName", "menuScreen");
            AnalyticsManager.logEvent("game_view_screen", parametres, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Returns 0 only when the pack is missing or inactive and no screen is open; otherwise it
     * returns -1.
     */
    public int getUpdateResult() {
        if(rs10Pack != null && rs10Pack.isActive()) return -1;
        if(currentScreen==null) return 0;
        return -1;
    }

    /**
     * Each key present is a minimum: the result is false when the counter is below it. For
     * example, launchCount 3 with 2 launches gives false, and with 3 launches gives true. Missing
     * keys pass, and a JSON error stops the checks and returns true.
     */
    public final boolean isWithinLimits(JSONObject limitObj) {
        try {

            if (limitObj.has("launchCount")) {
                int limit = limitObj.getInt("launchCount");
                if (limit > ExtensionManager.launchCount) return false;
            }

            if (limitObj.has("totalGameplaySession")) {
                int limit = limitObj.getInt("totalGameplaySession");
                if (limit > Game.totalSessionsPlayed) return false;
            }

            if (limitObj.has("snlSessions")) {
                int limit = limitObj.getInt("snlSessions");
                if (limit > Game.totalSnlSessions) return false;
            }

            if (limitObj.has("ludoSession")) {
                int limit = limitObj.getInt("ludoSession");
                if (limit > Game.totalLudoSessions) return false;
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Marks a button inactive when its config entry's limits are not met, and inactive buttons get
     * no slot in createMenuButtons. It needs the buttons and rs10Pack to exist already; with no
     * menuConfig it does nothing.
     */
    public final void applyMenuConfig() {
        if(menuConfig != null) {
            try {
                if(menuConfig.has("rewardWheelButton")){
                    if(!isWithinLimits(menuConfig.getJSONObject("rewardWheelButton"))){
                        instance.luckyWheelButton.inactive = true;
                    }
                }
                if(menuConfig.has("emoji")){
                    if(!isWithinLimits(menuConfig.getJSONObject("emoji"))){
                        emojiButton.inactive = true;
                    }
                }
                if(menuConfig.has("diceSkin")){
                    if(!isWithinLimits(menuConfig.getJSONObject("diceSkin"))){
                        diceSkinButton.inactive = true;
                    }
                }
                if(menuConfig.has("theme")){
                    if(!isWithinLimits(menuConfig.getJSONObject("theme"))){
                        themeButton.inactive = true;
                    }
                }
                if(menuConfig.has("10rsPack")){
                    if(!isWithinLimits(menuConfig.getJSONObject("10rsPack"))){
                        rs10Pack.button.inactive = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the four side buttons and the pack, applies the config, then lays out the active
     * buttons on slot bones.
     */
    public final void createMenuButtons(){
        luckyWheelButton = GUIObjectAnimated.createWithSkeleton(102,new SpineSkeleton(LudoMenuView.this, BitmapCacher.buttonsSkeleton),GameManager.worldWidth*0.12f,GameManager.worldHeight*0.18f, new String[]{"luckyWheel","luckyWheel","luckyWheelPreassed","luckyWheelPreassed"}, LudoMenuView.this);
        BitmapCacher.buttonsSkeleton = new SkeletonResources("Images/GUI/buttons_skeleton",0.6f);
        emojiButton = GUIObjectAnimated.createWithSkeleton(103,new SpineSkeleton(LudoMenuView.this, BitmapCacher.buttonsSkeleton),GameManager.worldWidth*0.12f,GameManager.worldHeight*0.18f, new String[]{"emoji","emoji","emojiPress","emoji"}, LudoMenuView.this);
        diceSkinButton = GUIObjectAnimated.createWithSkeleton(104,new SpineSkeleton(LudoMenuView.this, BitmapCacher.buttonsSkeleton),GameManager.worldWidth*0.12f,GameManager.worldHeight*0.18f, new String[]{"diceSkins","diceSkins","diceSkinsPress","diceSkins"}, LudoMenuView.this);
        themeButton = GUIObjectAnimated.createWithSkeleton(105,new SpineSkeleton(LudoMenuView.this, BitmapCacher.buttonsSkeleton),GameManager.worldWidth*0.12f,GameManager.worldHeight*0.18f, new String[]{"boardThemes","boardThemes","boardThemesPress","boardThemes"}, LudoMenuView.this);

        rs10Pack = new Rs10Pack();

        guiButtons = new ArrayList();
        guiButtons.add(rs10Pack.button);
        guiButtons.add(luckyWheelButton);
        guiButtons.add(emojiButton);
        guiButtons.add(diceSkinButton);
        guiButtons.add(themeButton);

        applyMenuConfig();

        // Slots are assigned in list order. With all buttons active, the pack gets bone 1, the
        // lucky wheel 3, emoji 2, dice 4 and theme 5. The fifth active button scrolls at -1 and
        // the others at +1. If the pack is inactive, the lucky wheel takes bone 1.
        String[] buttonBones = new String[]{"1","3","2","4","5"};

        int count = 0;

        // active buttons take the next free slot bone in order
        for(int i=0;i<guiButtons.list.size();i++)
        {
            if(!((GUIObjectAnimated)guiButtons.get(i)).inactive){
                Bone b = mainSkeleton.skeleton.findBone(buttonBones[count]);
                ((GUIObjectAnimated)guiButtons.get(i)).setPosition(b.getWorldX(),b.getWorldY());
                if(count != 4) {
                    ((GUIObjectAnimated)guiButtons.get(i)).scrollSpeed = 1;
                } else {
                    ((GUIObjectAnimated)guiButtons.get(i)).scrollSpeed = -1;
                }
                count++;
            }
        }

        // Removed after layout, so the per-frame loops over guiButtons skip it; rs10Pack's own
        // drawPack and update handle it instead.
        guiButtons.remove(rs10Pack.button);
    }

    /**
     * Skeleton events and interruptions are ignored; only animation completions drive the menu.
     */
    @Override
    public void animationEventOfSkeleton(int animID, float trackTime, String eventString) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int type, int trackIndex) {

    }

}
