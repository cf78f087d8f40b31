/*
 * Base for the game's views. Subclasses supply the painting, input and frame hooks, while
 * updateView runs the shared per-frame steps: sound, item builder, the debug display, the subclass
 * frame start and the music fade, then any queued view change. A change is requested by storing an
 * id in pendingViewId, where -999 means none; the next updateView carries it out and resets the
 * marker. Every constructor records the new view as Game.previousView, and the named constructor
 * also logs an analytics event.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public abstract class GameView implements GameViewInterface {
	public Screen screen;
	public int viewId;
    public ArrayList subViews = new ArrayList();
    public boolean clearingSubViews = false;
    /**
     * -999 means no change is queued; updateView consumes any other value and resets it to -999.
     */
    public int pendingViewId = -999;
    public String viewName = "";

    public void onEnter() {}
	public void onExit() {}
	public void onUpdate() {}
	public abstract void onFrameStart();
	public ArrayList getSubViews() {
		return subViews;
	}
	@Override
	public abstract void deallocate();
    public void onLoad() {}
    public static void resetStatics() {}
    public abstract void paint(PolygonSpriteBatch g, float alpha);
    public abstract void paintGui(PolygonSpriteBatch g);
    public abstract void paint3D(ModelBatch g);

    public void paintOverlay(PolygonSpriteBatch g) {}
    
    public abstract void onPointerPressed(int id, int x, int y);
    public abstract void onPointerReleased(int id, int x, int y);
    public abstract void onPointerDragged(int id, int x, int y);

    public abstract void handleKeyPressed(int key, int keyChar);
    public abstract void handleKeyReleased(int key, int keyChar);
    public abstract void handleKeyHeld(int key, final int keyChar);
    public void onMessage(int messageId, String message) {}
    public abstract void onUserSelection(int keyId, int messageId, String[] extra);
    public void onTouch(int x, int y){}

	@Override
	public int getViewId() {
        return viewId;
    }

    public GameView() {
        Game.previousView = this;
	}

    /**
     * Because this is final, subclasses cannot reorder these steps. A view change requested during
     * onFrameStart is applied only after that frame's work and the music fade have run.
     */
    public final void updateView() {
        Sound.update();

        ItemBuilder.update();

        if (Debug.debugMode) {
            DebugScreenDisplay.update();
        }

        onFrameStart();

        MusicManager.updateFade();

        if (pendingViewId != -999) {
            Game.changeViewWithAds(pendingViewId);
            pendingViewId = -999;
        }
    }

    public void setPendingViewId(int pendingViewId) {
        this.pendingViewId = pendingViewId;
    }

    public int getParentId() {
        return -1;
    }

    public void showSubView(GuiSubGameView view) {
        if(GameManager.currentView != null) {
            if (GameManager.currentView.viewId != 500 || ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id != 401) {
				subViews.add(view);
				return;
            }
        }
        if(GameManager.currentView!=null){
            if (GameManager.currentView.viewId == 500) {
                Timer time = ViewGameplay.adTimer;
            }
        }
		subViews.add(view);
    }

    /**
     * The flag makes a nested call made while the list is being cleared return at once.
     */
    public void clearSubViews() {
        if (clearingSubViews) return;
        clearingSubViews = true;

        if (subViews != null) {
            subViews.clear();
        }

        clearingSubViews = false;
    }

    public void onEvent(String eventName) {}

    public void onAction(String actionName) {}
    public void onDownloadEvent(String event) {}
    public void onDownloadFailed(String name) {}
    public void handleViewChange() {}
    public void onScreenChanged(Screen newScreen, boolean change) {}

	public void addSubView(GuiSubGameView subView) {
		subViews.add(subView);
	}

	public void showScreen(Screen screen, boolean keepPrevious) {}
	public void showPreviousScreen() {}

	public void removeSubView(GuiSubGameView subView) {
		subViews.remove(subView);
	}

	public void onHide() {}
	public void onBackPressed() {}
	public void onPause() {}
	public void onResume() {}
	public void handleSwipe(int direction, int distance) {}
	public void onControllerEvent() {}
	public void onClose() {}
	public int getLayer() {
		return -1;
	}

    public int getPendingViewId() {
        return pendingViewId;
    }

    public void disposeLists() {
        ListsToDisposeLists.disposeAll();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * An empty name skips tracking. ViewGameplay is logged with screen name ScreenLoading, and
     * every other named view with NA.
     */
    public GameView(String viewName) {
        this.viewName = viewName;
        Game.previousView = this;

        if(!viewName.equals("")){
            if(viewName.equals("ViewGameplay")){
                trackView(viewName, "ScreenLoading");
            }else{
                trackView(viewName, "NA");
            }
        }
    }

    /**
     * The balance of wallet currency 1 is truncated to an int and sent as text, e.g. 12.7 becomes
     * "12". Any Exception is printed and swallowed, so an analytics failure does not abort view
     * construction.
     */
    public void trackView(String viewName, String screenName){
        try {
            DictionaryKeyValue data  = new DictionaryKeyValue();
            data.put("ViewName", viewName);
            data.put("ScreenName", screenName);
            data.put("currency",  (int) PlayerWallet.getBalance(1)+"");

            AnalyticsManager.logEvent("GameView", data, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
