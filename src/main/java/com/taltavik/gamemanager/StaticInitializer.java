/*
 * Returns the program's process-wide static state to a starting condition by calling, in a fixed
 * order, the reset, init, clear and dispose hooks of many classes: storage and extensions,
 * board-game views and matchmaking, bullets and effects, platform, audio, menu, shop and gameplay
 * classes. resetStaticState is the entry point and calls initMenuStatics and then
 * initGameplayStatics partway through. It runs them after GameManager and the object lists are
 * reset and before the map, camera, GUI data and particle steps. The class keeps no state of its
 * own, so every effect lands in the static fields of the classes it calls, and the order of the
 * calls is what this code controls.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.cafe.ComboText;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingLogic;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Holds only static methods and no fields, so it is used through its methods and never needs an
 * instance.
 */
public class StaticInitializer {
    /**
     * Runs every reset step straight through and returns nothing. Only the first block catches
     * exceptions; an exception from any later hook propagates to the caller and leaves all
     * following subsystems unreset.
     */
    public static void resetStaticState() {
        // The started flag is cleared before bitmap disposal, so it stays false even if disposal
        // throws. In that case the stack trace is printed and the reset continues with the wallet
        // and storage steps.
        try {
            Game.gameStarted = false;
            BitmapCacher.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OfflineLevelWallet.init();

        Storage.resetStatics();
        // The new client interface is stored in the static field before ExtensionGDX.init is
        // called, so init runs with this fresh object in place.
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.init();

        PlayerDataLudoGame.resetPendingProperties();
        RemoteConfigReader.reset();

        MatchMakingLogic.reset();
        SnakesAndLadderMatchMakingLogic.reset();

        // initialize static variable of ludo game and snake and ladders
        LudoGamePlayView.resetStaticState();
        SnakesAndLaddersGamePlayView.resetStatics(true);
        LudoMenuView.resetStatics();

        // The current manager is read into a local and deallocated only when one exists, so a
        // reset before any manager was built skips that call. The field is set to null in both
        // cases, as is the sprite effect pool, so later code finds neither.
        CustomBulletManager manager = CustomBulletManager.instance;
        if (manager != null) {
            manager.deallocate();
        }
        CustomBulletManager.instance = null;
        SpriteVFX.pool = null;

        // The queued screen and its pending flag are cleared together, so no screen switch left
        // from the previous session fires after the reset.
        ViewGameplay.pendingScreen = null;
        ViewGameplay.screenSwitchPending = false;

        Debug.resetStatics();

        GameGDX.noOp();

        ViewMenu.starterPackShown = false;


        PlatformService.resetHashFlags();

        GuiDailyRewardManager.resetStatics();

        Bitmap.resetStatics();

        // Reset static music instance counter
        Music.resetInstanceCount();

        // Reset Sound per-sound timing arrays
        Sound.initSoundTimes();

        PlayerDataManager.resetStatics();

        // Core game flow statics
        GameManager.reset();

        // Game flow and object lists are reset before the menu and gameplay groups below run.
        GameObjectManager.resetLists();

        // Menu statics
        initMenuStatics();

        // Gameplay statics
        initGameplayStatics();

        // Map and camera subsystem statics
        PolygonMap.resetStatics();
        // The camera controller is deallocated after the polygon map is reset and before the GUI,
        // particle and controller statics are.
        CameraController.deallocate();

        GUIData.resetStatics();
        GuiViewAssetCacher.resetStatics();
        ParticleEffectManager.resetStatics();
        ParticleEffect.resetStatics();
        ControllerManager.resetStatics();
        ComboText.clearPool();
        BurstingConfettiGenerator.disposeAll();
        LudoPlayer.resetDefaults();

        // Music state is reset before the enabled check, so the check reads the state as it stands
        // after the reset.
        MusicManager.resetState();

        // When music is enabled, the profile is marked audio-focused and focus is requested from
        // the extension layer with a null argument. Otherwise only the flag is cleared and no
        // focus request is made.
        if (MusicManager.isMusicEnabled()) {
            PlayerProfile.setAudioFocused(true);
            ExtensionManager.requestAudioFocus2(null);
        } else {
            PlayerProfile.setAudioFocused(false);
        }
    }

    /**
     * Resets menu, player economy and shop statics in three groups. It is public and can be called
     * alone, but resetStaticState calls it after GameManager.reset and
     * GameObjectManager.resetLists and before initGameplayStatics.
     */
    public static void initMenuStatics() {
        //Menu
        GunSlotAndEquip.initSlots();
        LevelInfo.reset();
        GUIButtonToggle._initStatic();
        IAPGUIButtonScrollable._initStatic();
        ScrollingButtonManager.resetStatics();
        ShopCategoriesButton._initStatic();
        CurrencyConvertorObject._initStatic();
        LevelSelectAreaImage._initStatic();
        GUIGameView.resetStatics();
        LevelSelectArea._initStatic();
        LevelSelectScreen.resetStatics();
        EquipButton._initStatic();
        RankUpObject._initStatic();
        StackOfViewsEntered.resetStatics();
        ViewGunAndGadgetSelect.resetStatics();
        ViewMenu.clearExitFlag();
        PlayerRankInfo.clearRanks();

        // Player economy data
        PlayerWallet.clearBalances();
        StaminaRecharger.reset();
        CommonLootCrateBuilder.resetStatics();
        RareLootCrateBuilder.resetStatics();
        InformationCenter.resetStatics();
        ItemBuilder.resetStatics();
        QuickShop.reloadAnimationIds();

        // Shop
        PaymentManager.resetStatics();
        StoreConstants.resetStatics();
        ViewShop.resetStatics();
        CreditCategory.clearStatics();
        CreditContent.clearStatics();
        ViewCredits.resetStatics();
    }

    /**
     * Resets statics for gameplay objects, effects, bullets, HUD, player state, screens and waves,
     * and ends with the player inventory. resetStaticState calls it right after initMenuStatics.
     */
    public static void initGameplayStatics() {
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        FireVFX._initStatic();
        // BitmapCacher is touched twice in a full reset: disposeAll at the start of
        // resetStaticState, and resetAll here.
        BitmapCacher.resetAll();

        CustomBullet._initStatic();
        Bullet._initStatic();
        PlayerCustomBullet._initStatic();
        ComboManager.resetCombo();
        CustomVFX._initStatic();

        DirectionPointer._initStatic();
        Disposal.resetStatics();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        // HUD statics are released here, in the middle of the gameplay group, before the laser,
        // spawner and player steps.
        HUDManager.releasePauseButton();
        HUDPlayerInfo.releaseStatic();
        LaserBeam._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        Gun.resetStatics();
        PlayerState.resetStatics();
        PlayerState.resetStatics();
        PlayerState.resetStatics();
        PlayerState.resetStatics();
        // Score is initialized after the gun and player state resets above it.
        ScoreManager.initialize();
        DebugConfigView.resetStatics();
        ScreenAdjustControll.resetStatics();
        ScreenBossFight.resetStatics();
        ScreenLevelClear.resetOverlayAlpha();
        ScreenPause.clearStaticState();
        SimpleObject._initStatic();
        // SoundManager.init runs here, after Sound.initSoundTimes, which resetStaticState calls
        // before any menu or gameplay step.
        SoundManager.init();
        Wave._initStatic();
        WaveManager._initStatic();

        // Player inventory data
        PlayerInventory.initialize();
    }
}
