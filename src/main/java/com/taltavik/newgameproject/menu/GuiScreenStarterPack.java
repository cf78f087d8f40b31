package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.shop.Information;

/**
 * Starter pack offer shown over the shooter menu. packInfo.pack is the pack on offer, null when
 * there is none.
 */
public class GuiScreenStarterPack extends GuiSubGameView {

    public int id;
    public GUIGameView view;
    public PackInfo packInfo = new PackInfo();

    public static class PackInfo {
        public Information pack;
    }

    public GuiScreenStarterPack(int id, Object settings, GUIGameView view) {
        this.id = id;
        this.view = view;
    }
}
