/*
 * Forwards the GameView lifecycle, input and painting to the single screen field, and skips each
 * call while screen is null. The constructor sets currentView before initScreens, so a subclass
 * sees itself as current while building its screen. linkDailyPackDisplay and onLoaded then run in
 * that order; both are empty hooks here. deallocate drops the screen and clears currentView only
 * if this view still holds it, so a newer view stays registered.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.platform.ArrayList;

/**
 * Base of the shooter's GUI views (menu, shop, crates). The constructor builds the view's screen
 * with initScreens, links the daily pack display and calls onLoaded. Nothing in this version opens
 * such a view.
 */
public abstract class GUIGameView extends GameView {

    public static GUIGameView currentView;
    public static GuiSubGameView pendingScreen;
    public static GuiScreenStarterPack starterPackScreen;
    public static GameTutorial tutorial;

    public ButtonAction[] buttonActions = new ButtonAction[0];
    public String cinematicNodeName;
    public GUIData viewData = new GUIData();
    public String defaultButtonName;
    public ArrayList<String> buttonNames = new ArrayList<String>();
    public DailyPackDisplay dailyPackDisplay;
    public ScrollingButtonManager shopMenu = new ScrollingButtonManager();

    /**
     * initScreens is called from this constructor, before the subclass's own field initializers
     * have run, so it cannot rely on them.
     */
    public GUIGameView(int viewId) {
        this.viewId = viewId;
        currentView = this;
        initScreens();
        linkDailyPackDisplay();
        onLoaded();
    }

    public abstract void initScreens();

    public void onLoaded() {
    }

    public void linkDailyPackDisplay() {
    }

    /**
     * Showing the view enters its screen again each time.
     */
    public void onShow() {
        if (screen != null)
            screen.onEnter();
    }

    /**
     * Unloading fully deallocates, so the view cannot be shown again afterwards.
     */
    public void onUnload() {
        deallocate();
    }

    public void updateScreens() {
        if (screen != null)
            screen.update();
    }

    public int getViewType() {
        return 0;
    }

    @Override
    public void onFrameStart() {
        updateScreens();
    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {
    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
        if (screen != null)
            screen.paint(g);
    }

    @Override
    public void paint3D(ModelBatch g) {
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        if (screen != null)
            screen.pointerPressed(id, x, y);
    }

    @Override
    public void onPointerReleased(int id, int x, int y) {
        if (screen != null)
            screen.pointerReleased(id, x, y);
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
        if (screen != null)
            screen.pointerDragged(id, x, y);
    }

    @Override
    public void handleKeyPressed(int key, int keyChar) {
        // Only the key code reaches the screen; keyChar is dropped.
        if (screen != null)
            screen.keyPressed(key);
    }

    @Override
    public void handleKeyReleased(int key, int keyChar) {
        if (screen != null)
            screen.keyReleased(key);
    }

    @Override
    public void handleKeyHeld(int key, int keyChar) {
    }

    @Override
    public void onUserSelection(int keyId, int messageId, String[] extra) {
        if (screen != null)
            screen.onUserSelection(keyId, messageId, extra);
    }

    @Override
    public void onBackPressed() {
        if (screen != null)
            screen.onBackPressed();
    }

    @Override
    public void deallocate() {
        if (screen != null)
            screen.deallocate();
        screen = null;
        // A view deallocated after a newer one was built leaves the newer currentView in place.
        if (currentView == this)
            currentView = null;
    }

    /**
     * Clears every shared static, including a pending screen or tutorial that is still set.
     */
    public static void resetStatics() {
        currentView = null;
        pendingScreen = null;
        starterPackScreen = null;
        tutorial = null;
    }

    public static void deallocateStatic() {
        resetStatics();
    }
}
