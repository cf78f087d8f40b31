/*
 * Runs view changes on the libGDX render thread through Gdx.app.postRunnable, with at most one
 * change waiting at a time. scheduleViewChange posts a runnable and records it in both
 * pendingRunnable and queuedRunnables. When the runnable runs, it removes itself from the queue,
 * calls setViewSafe, and then clears pendingRunnable if no newer change has replaced it.
 * setViewSafe either guards applyViewChange or calls it directly. applyViewChange chooses what to
 * do from the current view's type and the Game.afterAdAction code, and it uses the view ID only
 * when there is no current view.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Debug;

public class ChangeViewOnThread {
    /**
     * Holds the most recently scheduled change. Only that runnable clears it, after it has run,
     * and only if no newer one has been stored in the meantime.
     */
    public static Runnable pendingRunnable;
    /** The view changes posted to the render thread that have not started yet. */
    public static final Array<Runnable> queuedRunnables = new Array<Runnable>();

    /**
     * Returns its argument so that the assignment can be used inline.
     */
    public static Runnable setPendingRunnable(Runnable r) {
        pendingRunnable = r;
        return pendingRunnable;
    }

    /**
     * If the pending change is still waiting in the queue, the call is dropped and its viewID is
     * lost, so the earliest waiting viewID wins. The method locks the class, the same lock the
     * runnable's blocks use.
     */
    public synchronized static void scheduleViewChange(final int viewID) {
        Debug.log("changinggggggggg");
        if (!isChangeQueued()) {
            Runnable r = setPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    // The runnable removes itself before the change runs, so isChangeQueued
                    // reports false during the change. A scheduleViewChange made from inside
                    // setViewSafe can then post a fresh runnable.
                    synchronized (ChangeViewOnThread.class) { queuedRunnables.removeValue(this, true); }
                    setViewSafe(viewID);
                    synchronized (ChangeViewOnThread.class) {
                        // If a change scheduled during setViewSafe has replaced pendingRunnable,
                        // the identity check fails and the newer change is kept rather than
                        // cleared.
                        if (pendingRunnable == this) {
                            setPendingRunnable(null);
                        }
                    }
                }
            });
            // The runnable is added to the list before it is posted, so isChangeQueued sees it
            // even before the render thread picks it up.
            queuedRunnables.add(r);
            Gdx.app.postRunnable(r);
        }
    }

    // True if the pending view change is still waiting in the render thread's runnable queue
    public static boolean isChangeQueued() {

        final Array<Runnable> runnables = queuedRunnables;
        if (runnables == null) {
            return false;
        }
        // The anonymous Runnable keeps Object.equals, so this is an identity match. When
        // pendingRunnable is null, no element matches and the method returns false.
        for (final Runnable r : runnables) {
            if (r.equals(pendingRunnable))
                return true;
        }
        return false;
    }

    /**
     * exceptionGuards[16] decides whether a failure is caught and reported under
     * CHANGE_VIEW_SET_VIEW or thrown out to the render thread.
     */
    public static synchronized void setViewSafe(int viewIDForSettingView) {
        if (GameManager.exceptionGuards[16]) {
            try {
                applyViewChange(viewIDForSettingView);
            } catch (final Throwable t) {
                PlatformService.reportError("CHANGE_VIEW_SET_VIEW", t);
            }
        } else {
            applyViewChange(viewIDForSettingView);
        }
    }

    /**
     * Game.afterAdAction is read here as an action code. The viewID is only used when there is no
     * current view.
     */
    public static void applyViewChange(int viewIDForSettingView) {
        // In the menu view, afterAdAction is never reset, not even after code 56.
        if (GameManager.currentView instanceof LudoMenuView) {
            if (Game.afterAdAction == 56) {
                LudoMenuView.refreshMenu();
            }

        } else if ((GameManager.currentView instanceof LudoGamePlayView) || (GameManager.currentView instanceof SnakesAndLaddersGamePlayView)) {
            switch (Game.afterAdAction) {
                case 52:
                    // If both gameplay instances are set, the Ludo instance takes precedence.
                    if (LudoGamePlayView.instance != null) {
                        LudoGamePlayView.instance.showLoserScreen();
                    } else if (SnakesAndLaddersGamePlayView.instance != null) {
                        SnakesAndLaddersGamePlayView.instance.showLoserScreen();
                    }
                    break;
                case 53:
                    if (LudoGamePlayView.instance != null) {
                        LudoGamePlayView.instance.showWinnerScreen();
                    } else if (SnakesAndLaddersGamePlayView.instance != null) {
                        SnakesAndLaddersGamePlayView.instance.showWinnerScreen();
                    }
                    break;
                case 55:
                    if (LudoGamePlayView.instance != null) {
                        LudoGamePlayView.instance.showRematchScreen();
                    } else if (SnakesAndLaddersGamePlayView.instance != null) {
                        SnakesAndLaddersGamePlayView.instance.showRematchScreen();
                    }
                    break;
            }
            // The reset applies after any code, including codes the switch does not match, so the
            // same action is not replayed on the next change.
            Game.afterAdAction = 50;
        } else if (Game.afterAdAction == 54) {
            Game.afterAdAction = 50;
        } else if (GameManager.currentView == null) {
            // For example, with no current view and viewID 500, the change is skipped while
            // GameGDX is loading or the loading screen is active.
            if (viewIDForSettingView == 500 && (GameGDX.instance.isLoading || ScreenLoading.screenActive)) {
                return;
            }
            Game.setViewById(viewIDForSettingView);
        } else {
            GameManager.currentView.handleViewChange();
        }
    }

}
