/*
 * Lists every call the extension can make back into the game. The game's implementation is stored
 * in ExtensionGDX.gameClientInterface, and ExtensionGDX.getExtensionParameters reads it.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * What the extension needs from the game: its views, storage, screen size and dialogs. The game
 * hands an implementation to ExtensionGDX.gameClientInterface.
 */
public interface GameClientInterface {
    void performPlatformAction();

    int getCurrentViewIndex();

    String[] getIncludedItems();

    boolean isAnalyticsEnabled();

    void removeStorageValue(String key);

    int getReturnViewId();

    Map getAllStorageValues();

    void returnToGame();

    boolean isOverlayShowing();

    Object createBuffer(int width, int height, int depth);

    Object createImage(int width, int height, int depth);

    void showBlankBox();

    void setEnabled(boolean flag);

    int getVirtualHeight();

    void reportFrameTime(float budgetTimeMs, float timeLeftMs);

    void pushView(int viewID);

    /**
     * ExtensionGDX.getExtensionParameters passes this map to putAll when building each backend
     * request, so it must not return null while an implementation is set. Its entries are copied
     * into that request's parameters.
     */
    HashMap getExtraParameters();

    void resetGameFlags();

    String[] getMapNames();

    Object getPlatformObject();

    /**
     * options may be empty. Each button's onClick may be null, so check it before running the
     * action.
     */
    void showDialog(String title, String message, boolean isCancellable, DialogBoxButtonInfo... options);

    void switchToExtensionLoader();

    String[] getExcludedItems();

    String getGameId();

    String[] getOptionalItems();

    Map getExtraConfig();

    GameViewInterface getCurrentGameView();

    float getCameraOffsetX();

    void dismissBlankBox();

    String getStorageValue(String key, String defaultValue);

    boolean isFeatureEnabled();

    String getExtraInfo();

    int getVirtualWidth();

    void setStorageValue(String key, String value);
}
