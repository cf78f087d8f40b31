/*
 * Returns the game's static state to a starting point by calling a fixed sequence of static hooks
 * across many classes, plus a few direct field writes. The calls run one after another on the
 * caller's thread. The only try/catch wraps the first statement, so an exception from any later
 * hook propagates out and the hooks after it do not run. Order matters where classes share state:
 * for example, mapped entities are deallocated before the Entity statics and the object manager
 * are reset.
 */
package com.taltavik.gamemanager;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.EnemyDamagingObject;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.cafe.ComboText;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.TemplateMessage;
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GUILoadingScreen;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.MessageNotificationOnGUIPurchase;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateEmpty;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.MenuSkillButtonManager;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.LootCard;
import com.taltavik.newgameproject.views.OpenCrateScreen;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.platform.AtlasPacker;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.KeyboardMapping;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Holds no state; deallocateAll is its only member.
 */
public class DeallocateStatic {
    /**
     * The sequence mixes hooks named deallocate and release with ones named init, initStatic,
     * prepare, reset and noOpHook. A new class's hook should be placed relative to the classes
     * whose statics it reads.
     */
    public static void deallocateAll(){
        try {
            DictionaryKeyValue<String, String> features_Value = new DictionaryKeyValue<>();
        }catch (Exception e) { Debug.print("Error While Creating Analytics View gamePlay Event"); }

        // Both are nulled first. From this point, ChangeViewOnThread.applyViewChange finds neither
        // instance and makes no loser, winner or rematch call.
        LudoGamePlayView.instance = null;
        SnakesAndLaddersGamePlayView.instance = null;
        TutorialHand2._deallocateStatic();
        SpriteVFX._deallocateStatic();
        BulletTrailPool.deallocateStatic();
        lightningBoltPool.deallocateStatic();
        CameraController.deallocateStatic();
        CamNode.deallocateStatic();
        Camera2D.deallocateStatic();
        // Calls _deallocateClass on every mapped entity, then clears and nulls the map and list.
        // This runs while the Entity statics still hold the values they had before the reset.
        ChildParentManager.deallocateEntities();
        CinematicManager.deallocateStatic();
        EntityTimeLineManager.deallocateStatic();
        Collision.deallocateStatic();
        Controller.deallocateStatic();
        // These resets run after the entity map has been emptied and released.
        Entity._deallocateStatic();
        GameObjectManager.deallocateAll();
        InvalidEntity._deallocateStatic();
        PolygonMap.releaseStatics();
        GameMode.initStatic();
        AdditiveVFX._deallocateStatic();
        // BitmapCacher is reached twice, through disposeAll here and through deallocate near the
        // end. Keep that relative order when moving calls.
        BitmapCacher.disposeAll();
        ConfettiGenerator.releaseInstance();
        Bullet._deallocateStatic();
        CustomBullet._deallocateStatic();
        PlayerCustomBullet._deallocateStatic();
        ComboManager.clearState();
        CustomVFX._deallocateStatic();
        DailyRewards.deallocateStatic();
        DirectionPointer._deallocateStatic();
        Disposal.deallocateStatic();
        EnemyDamagingObject._deallocateStatic();
        FireBurn._deallocateStatic();
        FireVFX._deallocateStatic();
        GuiDailyRewardManager.deallocateStatic();
        HUDManager.reset();
        HUDPlayerInfo.resetStatic();
        LaserBeam._deallocateStatic();
        LaserNode._deallocateStatic();
        GUIButtonToggle._deallocateStatic();
        IAPGUIButtonScrollable._deallocateStatic();
        ScrollingButtonManager.deallocateStatic();
        ShopCategoriesButton._deallocateStatic();
        ButtonSelector.deallocateStatic();
        CurrencyConvertorObject._deallocateStatic();
        GUIButtonScrollable._deallocateStatic();
        LevelSelectAreaImage._deallocateStatic();
        GUIData.deallocateStatic();
        GUIGameView.deallocateStatic();
        GUILoadingScreen.deallocateStatic();
        LevelSelectArea._deallocateStatic();
        LevelSelectScreen.deallocateStatic();
        MessageNotificationOnGUIPurchase.deallocateStatic();
        EquipButton._deallocateStatic();
        RankUpObject._deallocateStatic();
        ViewGunAndGadgetSelect.deallocateStatic();
        ViewControlsMapping.deallocateStatic();
        ViewMenu.doNothing();
        ViewStory.deallocateStatic();
        ViewSurvival.deallocateStatic();
        ObjectSpawner._deallocateStatic();
        Parachute._deallocateStatic();
        AirStrikePlane._deallocateStatic();
        CommonLootCrateBuilder.deallocateStatic();
        ExplosiveObject._deallocateStatic();
        Gun.deallocateStatic();
        Player._deallocateStatic();
        PlayerState.deallocateStatic();
        PlayerStateMoveAbstract.deallocateStatic();
        PlayerStateEmpty.deallocateStatic();
        PlayerState.deallocateStatic();
        // PlayerWallet and StaminaRecharger are reset through their init methods rather than a
        // deallocate hook.
        PlayerWallet.init();
        RareLootCrateBuilder.deallocateStatic();
        StaminaRecharger.init();
        ScreenAnimImageRotate.deallocateStatic();
        DebugConfigView.deallocateStatic();
        ScreenAdjustControll.deallocateStatic();
        ScreenBossFight.deallocateStatic();
        ScreenGameOver.resetStatics();
        ScreenLevelClear.noOpHook();
        // applyViewChange reads ScreenLoading.screenActive when there is no current view. A later
        // change to view 500 therefore sees the flag as this hook leaves it.
        ScreenLoading.onLoadingSetup();
        ScreenPause.releaseResources();
        ScreenSaveME.initStatics();
        MenuLootCrateButtonManager.deallocateStatic();
        MenuSkillButtonManager.deallocateStatic();
        PaymentManager.deallocateStatic();
        ViewOpenCrate.deallocateStatic();
        ViewShop.deallocateStatic();
        SimpleObject._deallocateStatic();
        VFX._deallocateStatic();
        VFXTrail._deallocateStatic();
        CreditCategory.prepare();
        CreditContent.prepare();
        LootCard._deallocateStatic();
        OpenCrateScreen.deallocateStatic();
        ViewCredits.deallocateStatic();
        ViewGameplay.releaseResources();
        ViewGunTry.deallocateStatic();
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();
        AtlasPacker.deallocateStatic();
        ParticleEffectManager.deallocateStatic();
        ParticleEffect.deallocateStatic();
        KeyboardMapping.deallocateStatic();
        Model3D.deallocateStatic();
        SpineSkeleton.deallocateStatic();
        // Writing the field directly, after the earlier SpriteVFX hook, guarantees the pool is
        // null once deallocateAll returns.
        SpriteVFX.pool = null;
        // Dereferences the instance without a null check, so an AdditiveObjectManager must exist
        // when this method is called. A failure here also skips the four calls after it.
        AdditiveObjectManager.instance.reset();
        BitmapCacher.deallocate();
        ComboText.releasePool();
        TemplateMessage.resetStatics();
        TutorialManagerLudoGame.resetInstance();
    }
}
