/*
 * Connects the extension interface to the game's static services: storage calls go to Storage,
 * dialogs and blank boxes go to PlatformService, and view changes go through Game and GameManager.
 * Several methods read or reset the shared static GameManager.currentView. The two view-leaving
 * paths, returnToGame and switchToExtensionLoader, deallocate the outgoing view, run
 * ListsToDisposeLists.disposeAll where present, and then select a new view by id.
 * switchToExtensionLoader defers that work with Gdx.app.postRunnable. Many members return fixed
 * values, such as empty arrays, null, false or constant ids.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Game-side implementation of the extension game client interface.
 */
public class ExtensionGameClientInterface implements GameClientInterface {

    @Override
    public void performPlatformAction() {
        GameGDX.instance.platformUtilities.performAction();
    }

    @Override
    public int getCurrentViewIndex() {
        // Returns -1 when no view is active, otherwise the active view's own id.
        GameView currentView = GameManager.currentView;
        if(currentView == null){
            return -1;
        }
        return currentView.getViewId();
    }

    @Override
    public String[] getIncludedItems() {
        return new String[0];
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return Game.isAnalyticsEnabled;
    }

    @Override
    public void removeStorageValue(String key) {
        Storage.remove(key);
    }

    @Override
    public int getReturnViewId() {
        return 505;
    }

    @Override
    public Map getAllStorageValues() {
        return Storage.getAll();
    }

    @Override
    public void returnToGame() {
        GameView currentView = GameManager.currentView;
        // The static field is cleared before deallocate, so anything reading
        // GameManager.currentView during or after teardown sees no view instead of a deallocated
        // one.
        GameManager.currentView = null;
        if (currentView != null) {
            currentView.deallocate();
        }

        ViewDownloader.setLoadProgress(0.0f);
        // A failure in bulk disposal is printed and swallowed, so the switch to view 505 below
        // still happens.
        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Game.setViewById(505);
    }

    @Override
    public boolean isOverlayShowing() {
        GameView currentView = GameManager.currentView;
        // An overlay counts as showing if DynamicConfigClient reports a showing product or the
        // current view has at least one sub-view; with no current view only the first test
        // applies.
        return DynamicConfigClient.hasShowingProduct() || (currentView != null && currentView.getSubViews().size() > 0);
    }

    @Override
    public Object createBuffer(int width, int height, int depth) {
        return null;
    }

    @Override
    public Object createImage(int width, int height, int depth) {
        return null;
    }

    @Override
    public void showBlankBox() {
        PlatformService.showBlankBox();
    }

    @Override
    public void setEnabled(boolean flag) {

    }

    @Override
    public int getVirtualHeight() {
        return GameGDX.instance.getVirtualHeight();
    }

    @Override
    public void reportFrameTime(float budgetTimeMs, float timeLeftMs) {

    }

    @Override
    public void pushView(int viewID) {
        Game.pushView(viewID);
    }

    @Override
    public HashMap getExtraParameters() {
        return new HashMap();
    }

    @Override
    public void resetGameFlags() {
        PlatformService.resetGameFlags();
    }

    @Override
    public String[] getMapNames() {
        return new String[]{"maps_episode1_area01_mission28"};
    }

    @Override
    public Object getPlatformObject() {
        return null;
    }

    @Override
    public void showDialog(String title, String message, boolean isCancellable, DialogBoxButtonInfo... options) {
        // The dialog id is the hash of its title, so two dialogs with the same title get the same
        // id.
        PlatformService.showDialogWithInfos(PlatformService.hashString(title), title, message, isCancellable, options);
    }

    @Override
    public void switchToExtensionLoader() {
        // With an active view, the loader is entered only from view 500; with no active view, the
        // previous view is torn down instead.
        GameView currentView = GameManager.currentView;
        if(currentView != null){
            if (currentView.viewId == 500) {

                Screen checkpoint = ViewGameplay.currentScreen;
                // The cast below relies on screen id 400 being a ScreenLoading; any other screen,
                // or none, leaves this call doing nothing.
                if (checkpoint != null && checkpoint.id == 400) {

                    final ScreenLoading checkpoint1 = (ScreenLoading) checkpoint;
                    // postRunnable runs the block later on the libGDX application thread, so the
                    // current view is read again inside it rather than reused from the outer
                    // check.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameView currentView = GameManager.currentView;
                            GameManager.currentView = null;
                            if (currentView != null) {
                                currentView.deallocate();
                            } else {
                                System.out.println("WEW");
                            }
                            // Requests a collection after the old view is released and before the
                            // loader view is built.
                            System.gc();

                            Game.setViewById(999);
                            // Carries the loading screen's progress over to the loader view, which
                            // was selected just before.
                            ViewDownloader.setLoadProgress(checkpoint1.loadProgress);
                        }
                    });
                }
            }
        }else{
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameView previousView = Game.previousView;

                    if (previousView != null) {
                        previousView.deallocate();
                    }
                    try {
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.setViewById(999);
                }
            });
        }

    }

    @Override
    public String[] getExcludedItems() {
        return new String[0];
    }

    @Override
    public String getGameId() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public String[] getOptionalItems() {
        return new String[0];
    }

    @Override
    public Map getExtraConfig() {
        return null;
    }

    @Override
    public GameViewInterface getCurrentGameView() {
        // Returns the live static view, or null when none is active.
        return GameManager.currentView;
    }

    @Override
    public float getCameraOffsetX() {
        return GameManager.cameraOffsetX;
    }

    @Override
    public void dismissBlankBox() {
        PlatformService.dismissBlankBox();
    }

    @Override
    public String getStorageValue(String key, String defaultValue) {
        return Storage.getValue(key, defaultValue);
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public int getVirtualWidth() {
        return GameGDX.instance.getVirtualWidth();
    }

    @Override
    public void setStorageValue(String key, String value) {
        Storage.saveValue(key, value);
    }
}
