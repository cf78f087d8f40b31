package com.taltavik.ext_gamemanager.assetbundles;

/**
 * What the extension may ask of the game's current view. A view without banners or result
 * screens keeps the defaults (-1: nothing to report).
 */
public interface GameViewInterface {

    int getViewId();

    void deallocate();

    /**
     * The banner placement the view wants now, or -1 for none.
     */
    default int getBannerState() {
        return -1;
    }

    /**
     * The kind of screen the view is showing (loading, result, ...), or -1 for none.
     */
    default int getScreenState() {
        return -1;
    }
}
