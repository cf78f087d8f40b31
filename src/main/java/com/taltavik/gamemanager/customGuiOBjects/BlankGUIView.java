/*
 * A single shared sub view that takes every pointer press and release. show() attaches it to the
 * current view, and when there is no current view show() does nothing.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;

/**
 * An empty sub view that swallows input while it is shown.
 */
public class BlankGUIView extends GuiSubGameView {
    public static BlankGUIView instance;

    /**
     * The instance is created on first use and reused after that.
     */
    public static BlankGUIView getInstance() {
        if (instance == null) {
            instance = new BlankGUIView();
        }
        return instance;
    }

    public void show() {
        if (GameManager.currentView != null) {
            GameManager.currentView.addSubView(this);
        }
    }

    @Override
    public boolean onPointerPressed(int pointerId, int x, int y) {
        return true;
    }

    @Override
    public boolean onPointerReleased(int pointerId, int x, int y) {
        return true;
    }
}
