package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

/**
 * Side pack offers beside the menu. An event (such as EVENT_CASH_SUPPLY) puts its offer up once;
 * completing the event or buying its pack takes it down for good. The state is stored as
 * "SidePack_<event>" = "active" or "done".
 */
public class SidePacksManager {

    public static ArrayList<String> activeEvents = new ArrayList<String>();
    public static boolean visible;
    public static int x, y;

    public static void loadPacks() {
        activeEvents.clear();
        String[] events = {"EVENT_CASH_SUPPLY", "EVENT_GOLD_SUPPLY", "EVENT_UTILITY_PACK", "EVENT_CHAMPION"};
        for (int i = 0; i < events.length; i++) {
            if (Storage.getValue("SidePack_" + events[i], "").equals("active"))
                activeEvents.add(events[i]);
        }
    }

    /**
     * An event puts its offer up only the first time.
     */
    public static void triggerEvent(String event) {
        if (!Storage.getValue("SidePack_" + event, "").equals(""))
            return;
        Storage.saveValue("SidePack_" + event, "active");
        activeEvents.add(event);
    }

    public static void completeEvent(String event) {
        Storage.saveValue("SidePack_" + event, "done");
        activeEvents.remove(event);
    }

    /**
     * The pack of an event is stored as that event's id, so buying it completes the event.
     */
    public static void onPackPurchased(String packId) {
        if (activeEvents.contains(packId))
            completeEvent(packId);
    }

    public static void refresh() {
        loadPacks();
    }

    public static void setPosition(int posX, int posY) {
        x = posX;
        y = posY;
    }

    public static void showPacks(ViewMenu view) {
        visible = true;
    }

    public static void hidePacks() {
        visible = false;
    }

    public static void paint(PolygonSpriteBatch batch) {
    }

    public static void onPointerPressed(int pointerX, int pointerY) {
    }

    public static void onPointerReleased(int pointerX, int pointerY) {
    }
}
