package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.DesktopStub;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;

import java.util.concurrent.Callable;

/**
 * Starts the real game to the Ludo menu, then enters a view the way the menu's play buttons do
 * (settings already chosen by the caller, Game.pushView), and plays the human seats by tapping the
 * dice and a highlighted token on the render thread.
 */
public final class LudoGameRunner {
    private LudoGameRunner() {
    }

    public static HeadlessApplication startAtMenu() throws Exception {
        Gdx.files = new HeadlessFiles();
        DesktopStub.loadAppInfo();
        HeadlessApplication app = HeadlessGame.start(new GameGDX(new DesktopPlatformUtilities()));
        // The menu's loading screen builds its other screens; entering a view before that ends
        // would leave the menu half made.
        if (!HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView
                && !(LudoMenuView.currentScreen instanceof ScreenViewLoadingHelper), 60)) {
            app.exit();
            throw new AssertionError("menu not reached");
        }
        return app;
    }

    /** Runs setup on the render thread (settings, as the menu screen does) and pushes the view (-1: setup does). */
    static void enter(Runnable setup, int viewId) {
        Gdx.app.postRunnable(() -> {
            setup.run();
            if (viewId != -1) {
                Game.pushView(viewId);
            }
        });
    }

    /** Taps for the human seat of the Ludo view once a second until done holds. */
    static boolean playLudoUntil(Callable<Boolean> done, int seconds) throws Exception {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (System.nanoTime() < end) {
            if (done.call()) {
                return true;
            }
            Gdx.app.postRunnable(LudoGameRunner::tapForHuman);
            Thread.sleep(500);
        }
        return false;
    }

    private static void tapForHuman() {
        LudoGamePlayView v = LudoGamePlayView.instance;
        if (v == null || GameManager.currentView != v || LudoGamePlayView.currentScreen != null || v.players == null
                || v.dice == null || v.dice.parentBone == null || v.currentTurnIndex >= v.players.size()) {
            return;
        }
        LudoPlayer p = (LudoPlayer) v.players.get(v.currentTurnIndex);
        if (!p.isHuman || anyTokenMoving(v)) {
            return;
        }
        if (!v.turnInProgress) {
            v.onPointerReleased(0, (int) v.dice.parentBone.getWorldX(), (int) v.dice.parentBone.getWorldY());
        } else if (!v.dice.isRolling()) {
            for (int i = 0; i < p.tokens.size(); i++) {
                LudoToken t = (LudoToken) p.tokens.get(i);
                if (t.animation.currentAnimation == LudoToken.IDLE_SELECTED_ANIM) {
                    v.onPointerPressed(0, (int) t.position.x, (int) t.position.y);
                    return;
                }
            }
        }
    }

    /** A player waits for the moving token before tapping again. */
    private static boolean anyTokenMoving(LudoGamePlayView v) {
        for (int i = 0; i < v.players.size(); i++) {
            LudoPlayer p = (LudoPlayer) v.players.get(i);
            for (int j = 0; j < p.tokens.size(); j++) {
                if (((LudoToken) p.tokens.get(j)).moving) {
                    return true;
                }
            }
        }
        return false;
    }

    static int tokensOut(LudoGamePlayView v) {
        int n = 0;
        for (int i = 0; i < v.players.size(); i++) {
            n += tokensOut((LudoPlayer) v.players.get(i));
        }
        return n;
    }

    static int tokensOut(LudoPlayer p) {
        int n = 0;
        for (int j = 0; j < p.tokens.size(); j++) {
            if (!((LudoToken) p.tokens.get(j)).info.inBase) {
                n++;
            }
        }
        return n;
    }
}
