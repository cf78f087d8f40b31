package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.shop.Information;
import com.taltavik.platform.Bitmap;

/**
 * Data of the shooter GUI views: the item the player has selected in a view, and the view's own
 * settings (sidePacks names the side packs the view shows, null for none).
 */
public class GUIData {

    public static Information currentData;
    public static int currentIndex = -999;

    public String sidePacks;

    public static void setCurrentData(Information data) {
        currentData = data;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static Bitmap getIconBitmap(String name) {
        return new Bitmap("Images/GUI/storeItemAssets/images/" + name);
    }

    public static void resetStatics() {
        currentData = null;
        currentIndex = -999;
    }

    public static void deallocateStatic() {
        currentData = null;
    }
}
