/*
 * Builds and runs the main menu view. The constructor resets navigation and exit state, loads the
 * menu sounds and button actions, and adds a daily reward screen when one is available. It then
 * shows either the starter pack screen, at most once per process, or the side packs. Pressing back
 * with no button at a fixed point opens a quit dialog, code 2011. Choosing "Yes" sets
 * exitConfirmed, which stops all painting and turns onUnload into releasing resources and closing
 * the app. Pointer input is passed on to the side packs, the loot crate buttons and the daily pack
 * display.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.DailyPackDisplay;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;

public class ViewMenu extends GUIGameView {

    public static boolean menuActive = false;
    /**
     * Static, so it survives when the menu view is rebuilt: the starter pack is pushed only the
     * first time a menu is built in this process.
     */
    public static boolean starterPackShown;
    public boolean updating = false;
    /**
     * Set only by choosing "Yes" in the quit dialog. Read by paint, paintGui and onUnload.
     */
    public static boolean exitConfirmed  = false;
    /**
     * A storage key whose reward is granted the next time this view exits. It is cleared after
     * use, so each key is claimed once.
     */
    public static String pendingSaveKey = null;

    public ViewMenu() {
        super(508);
        ListsToDisposeLists.addToDisposeList = true;
        GUIGameView.pendingScreen = null;
        menuActive = true;

        // Side packs are loaded unless the debug flag for skipping ads is set.
        if (!Game.isDebugSkipAds) SidePacksManager.loadPacks();

        {
            SoundManager.loadLudoCoreSounds();
        }

        buttonActions = Utility.parseButtonActions(Constants.GUI_VIEW_INITIAL_SETTINGS.getButtonSettings(viewId), null);
        cinematicNodeName  ="characterAnim_Cinematic_Node.027";

        // Starts from a clean navigation state: no views entered, no exit pending, no current GUI
        // data, and the index set to -999.
        StackOfViewsEntered.clear();
        exitConfirmed = false;
        GUIData.setCurrentData(null);
        GUIData.setCurrentIndex(-999);
        if(DailyRewards.isRewardAvailable) addSubView(new GuiScreenDailyReward(20000, null ,this));

        // The starter pack screen is always created and stored statically so that its pack info
        // can be checked below, even when it is not shown.
        GUIGameView.starterPackScreen = new GuiScreenStarterPack(2010, null, this);

        SidePacksManager.setPosition((int) (GameManager.worldWidth * 0.1F),
                (int) (GameManager.worldHeight * 0.75F));

        // The starter pack wins over the side packs, which are hidden while it is up. Side packs
        // are shown only when it is skipped and viewData.sidePacks is non-null.
        if (!starterPackShown && GUIGameView.starterPackScreen.packInfo.pack != null) {
            starterPackShown = true;
            SidePacksManager.hidePacks();
            addSubView(GUIGameView.starterPackScreen);
        } else if (viewData.sidePacks != null) {
            SidePacksManager.showPacks(this);
        }

        ((Entity) PolygonMap.entityByName.get("menu_GUI_Button.004")).hide = true;
        ((Entity) PolygonMap.entityByName.get("menu_new.001")).hide = true;

        GameGDX.instance.resumeAudio();

        IAP.onMenuLoaded();
    }

    public static void clearExitFlag() {
        exitConfirmed = false;
    }

    /**
     * Errors during disposal are only printed, so PlatformService.exitApp still runs after a
     * failed dispose.
     */
    private void releaseResources() {
        try {
            ListsToDisposeLists.disposeAll();
            GameManager.currentView.deallocate();
            ListsToDisposeLists.addToDisposeList = false;
        } catch (Exception e){
            e.printStackTrace();
        }

        PlatformService.exitApp();
    }

    @Override
    public void onBackPressed()
    {
        try {

            // With no button found at (74, 679), back asks to quit. Otherwise the default back
            // handling runs.
            if(PolygonMap.getInstance().findButtonAt(74, 679) == null) {
                String msgTitle = "Quit?";
                String msg = "Do you want to quit?";
                String[] btnTxts = { "Yes", "No" };
                PlatformService.showDialogWithButtons(2011, msgTitle, msg, btnTxts);
            } else {
                super.onBackPressed();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float deltaTime) {
        // Once exit is confirmed, nothing is drawn while the app shuts down.
        if(exitConfirmed)
        {
            return;
        }
        super.paint(spriteBatch, deltaTime);
    }


    @Override public void paintGui(PolygonSpriteBatch spriteBatch)
    {
        if(exitConfirmed) return;

        super.paintGui(spriteBatch);

        // Uses the same sidePacks check as the constructor, so packs are painted only when the
        // view has them.
        if (viewData.sidePacks != null) {
            SidePacksManager.paint(spriteBatch);
        }
    }


    @Override
    public void onPointerPressed(int id, int x, int y)
    {
        super.onPointerPressed(id,x,y);
        SidePacksManager.onPointerPressed(x,y);
        if(dailyPackDisplay != null) dailyPackDisplay.onPointerPressed(x,y);
    }

    @Override
    public void onPointerReleased(int id, int x, int y)
    {
        super.onPointerReleased(id,x,y);
        SidePacksManager.onPointerReleased(x,y);
        MenuLootCrateButtonManager.onPointerReleased(id, x, y);
    }


    @Override
    public void onExit() {
        // Grants a pending ad reward on the way out: plays sound 153, marks the key "done" in
        // storage and claims the reward, then clears the key.
        if (pendingSaveKey != null) {
            SoundManager.playSoundSimple(153, false);

            Storage.saveValue(pendingSaveKey, "done");
            PlayerProfile.claimAdReward(pendingSaveKey);
            pendingSaveKey = null;
        }

        super.onExit();
    }

    @Override
    public void onUnload()
    {
        // When exit is confirmed, the normal unload is skipped and the app is closed instead.
        if(exitConfirmed){
            releaseResources();
            return;
        }
        super.onUnload();
    }

    @Override
    public void onUserSelection(int dialogCode, int button, String[] tNames)
    {
        // 2011 is the quit dialog opened in onBackPressed. Button 0 is "Yes", and "No" leaves
        // everything unchanged. All other dialogs go to the parent.
        if(dialogCode == 2011) {
            if(button == 0)
            {
                exitConfirmed = true;
            }
        }else {
            super.onUserSelection(dialogCode, button, tNames);
        }
    }


    public static void doNothing()
    {
    }


    @Override
    public void initScreens()
    {
        screen = new GuiScreens(2001, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(viewId), this);
        defaultButtonName = "menu_GUI_Button.001";
        buttonNames.add("setting_GUI_Button.004");
        buttonNames.add("upperPanel_GUI_Button.008");
    }

    @Override
    public void onShow() {
        super.onShow();
        // Stores the camera position at the moment the menu appears as the map's camera offset.
        PolygonMap.cameraOffset = new Point(CameraController.getPosX(),CameraController.getPosY());
    }

    @Override
    public void linkDailyPackDisplay()
    {
        super.linkDailyPackDisplay();
        dailyPackDisplay = ((DailyPackDisplay)PolygonMap.entityByName.get("menu_dailyPackDisplay"));
    }

    @Override
    public void deallocate()
    {
        MenuLootCrateButtonManager.deallocate();
        super.deallocate();
    }

    @Override
    public void onLoaded()
    {}

    @Override
    public void updateScreens()
    {
        // guards against re-entrant updates
        if(updating) return;
        // The flag is raised around the parent update so that a nested call made during it returns
        // at once.
        updating = true;
        super.updateScreens();
        updating = false;

    }

    @Override
    public int getViewType() {
        return -1;
    }
}
