package com.taltavik.newgameproject.ludo;

import static com.taltavik.HeadlessGame.onRender;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenMatchMaking;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game screens of the Ludo view: winner 404, loser 405, rematch 438, quit 441, no internet 442. */
public class LudoGameScreensTest {
    private static HeadlessApplication app;

    /** One game for the class: a second headless start in the same JVM races the first one's exit. */
    @BeforeClass
    public static void start() throws Exception {
        app = LudoGameRunner.startAtMenu();
        Gdx.app.postRunnable(() -> Storage.saveValue("isTutorialComplete", "true"));
    }

    @AfterClass
    public static void exit() {
        app.exit();
    }

    /** Each test leaves the game view for the menu (view 508), as the screens' home buttons do. */
    @After
    public void backToMenu() throws Exception {
        GameGDX.instance.platformUtilities = new DesktopPlatformUtilities();
        Gdx.app.postRunnable(() -> Game.pushView(508));
        assertTrue(HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView
                && !(LudoMenuView.currentScreen instanceof ScreenViewLoadingHelper), 30));
        onRender(() -> true); // the menu painted
    }

    /** Desktop platform that reports no network. */
    static class OfflinePlatform extends DesktopPlatformUtilities {
        @Override
        public boolean isConnected() {
            return false;
        }
    }

    private static LudoGamePlayView view() {
        return LudoGamePlayView.instance;
    }

    /** Screen shown for a while (the game kept rendering it without a fault). */
    private static boolean screenShown(int id) throws Exception {
        return HeadlessGame.await(() -> LudoGamePlayView.currentScreen != null
                && LudoGamePlayView.currentScreen.id == id, 10) && onRender(() -> true)
                && LudoGamePlayView.currentScreen != null && LudoGamePlayView.currentScreen.id == id;
    }

    /** Taps the named box of a screen's collision (found by scanning the screen). */
    private static boolean tapBox(com.taltavik.gamemanager.Screen s, CollisionSpine c, String box) throws Exception {
        return HeadlessGame.await(() -> onRender(() -> {
            for (int y = 0; y < GameManager.worldHeight; y += 8) {
                for (int x = 0; x < GameManager.worldWidth; x += 8) {
                    if (box.equals(c.getCollidedBoxName(x, y))) {
                        s.pointerReleased(0, x + 8, y + 8);
                        return true;
                    }
                }
            }
            return false;
        }), 5);
    }

    /** Starts vs computer (2 seats) and waits until the human seat can play. */
    private void startVsComputer() throws Exception {
        LudoGameRunner.enter(() -> {
            VsComputerGameSettings.reset();
            GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic);
        }, 500);
        assertTrue(HeadlessGame.await(() -> view() != null && GameManager.currentView == view()
                && view().players != null && view().skeletonAnimationDone, 30));
    }

    /** Starts a 2-seat classic pvp game as the menu's online play does. */
    private void startPvp() throws Exception {
        LudoGameRunner.enter(() -> {
            GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.classic);
            PvpGameSettings.reset();
            PvpGameSettings.setPlayerCount(2);
            PvpGameSettings.setEntryConfig(0, 0);
            ScreenMatchMaking.setSnakesAndLaddersMode(false);
            ((LudoMenuView) GameManager.currentView).onPlayClick();
        }, -1);
        assertTrue(HeadlessGame.await(() -> view() != null && GameManager.currentView == view()
                && view().players != null && view().skeletonAnimationDone && LudoGamePlayView.currentScreen == null, 40));
    }

    private static void finishAll(LudoPlayer p) {
        for (int i = 0; i < p.tokens.size(); i++) {
            ((LudoToken) p.tokens.get(i)).info.finished = true;
        }
    }

    /** The human's tokens all home: the game-over check shows the winner screen and records the win. */
    @Test
    public void humanFinishingShowsWinnerAndRecordsWin() throws Exception {
        startVsComputer();
        int wins = PlayerDataLudoGame.getWins();
        assertTrue(onRender(() -> {
            finishAll(view().getHumanPlayer());
            return view().checkGameOver();
        }));
        assertTrue(screenShown(404));
        // vs computer records only the first win (then the pvp prize counts).
        assertEquals(wins == 0 ? 1 : wins, PlayerDataLudoGame.getWins());
    }

    /** The computer finishing first: the loser screen, with the loss recorded. */
    @Test
    public void computerFinishingShowsLoser() throws Exception {
        startVsComputer();
        assertTrue(onRender(() -> {
            for (int i = 0; i < view().players.size(); i++) {
                LudoPlayer p = (LudoPlayer) view().players.get(i);
                if (!p.isHuman) {
                    finishAll(p);
                }
            }
            return view().checkGameOver();
        }));
        assertTrue(screenShown(405));
        assertTrue(PlayerDataLudoGame.getLosses() >= 1);
    }

    /** Quit during the game opens 441; confirming leaves to the menu. */
    @Test
    public void quitConfirmedReturnsToMenu() throws Exception {
        startVsComputer();
        onRender(() -> {
            view().onQuitRequested();
            return null;
        });
        assertTrue(screenShown(441));
        LudoGamePlayView v = view();
        assertTrue(tapBox(v.quitScreen, v.quitScreen.collision, "yes_box")
                || tapBox(v.quitScreen, v.quitScreen.collision, "leave_box"));
        assertTrue(HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView, 15));
    }

    /** Two-seat pvp won: the rematch screen. */
    @Test
    public void pvpWinShowsRematch() throws Exception {
        startPvp();
        assertTrue(onRender(() -> {
            finishAll(view().localPlayer);
            return view().checkGameOver();
        }));
        assertTrue(screenShown(438));
    }

    /** Online match left (EXIT, LEAVE): the loser screen's YOU is on the player's row; HOME, tapped where drawn, goes to the menu. */
    @Test
    public void pvpLeftLoserHomeReturnsToMenu() throws Exception {
        startPvp();
        onRender(() -> {
            if (PlayerDataLudoGame.getLosses() + PlayerDataLudoGame.getWins() == 0) {
                PlayerDataLudoGame.addLudoLoss(); // a first match's LEAVE goes straight to the menu
            }
            view().onQuitRequested();
            return null;
        });
        assertTrue(screenShown(441));
        LudoGamePlayView v = view();
        assertTrue(tapBox(v.quitScreen, v.quitScreen.collision, "leave_box")
                || tapBox(v.quitScreen, v.quitScreen.collision, "yes_box"));
        assertTrue(screenShown(405));
        com.esotericsoftware.spine.Skeleton s = v.loserScreen.skeleton.skeleton;
        assertTrue(onRender(() -> {
            int row = v.sortedPlayers.indexOf(v.localPlayer) + 1;
            for (int i = 1; i <= v.getPlayerCount(); i++) {
                if ((s.findSlot("P" + i + "_you").getAttachment() != null) != (i == row)) {
                    return false;
                }
            }
            return true;
        }));
        HeadlessGame.await(() -> v.loserScreen.skeleton.currentAnimation == v.loserScreen.idleAnimId, 5); // a player taps once it settles
        float[] home = onRender(() -> new float[] {s.findBone("home").getWorldX(), s.findBone("home").getWorldY()});
        HeadlessGame.tap((int) home[0], (int) home[1]);
        assertTrue(HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView, 15));
    }

    /** Offline game with the offline wallet spent: its no-internet screen settles in idle, and TRY AGAIN with the network back closes it. */
    @Test
    public void offlineWalletScreenClosesOnTryAgain() throws Exception {
        startVsComputer();
        GameGDX.instance.platformUtilities = new OfflinePlatform();
        onRender(() -> {
            OfflineLevelWallet.isEnabled = true;
            OfflineLevelWallet.offlineLevelsInWallet = -1;
            Game.sessionCounter = OfflineLevelWallet.showAfterLevel;
            return null;
        });
        try {
            assertTrue(screenShown(442));
            ScreenNoInternet s = LudoGamePlayView.noInternetScreen;
            assertTrue(HeadlessGame.await(() -> s.skeleton.currentAnimation == ScreenNoInternet.idleAnimId, 5));
            GameGDX.instance.platformUtilities = new DesktopPlatformUtilities();
            float[] p = onRender(() -> new float[] {s.tryAgainBone.getWorldX(), s.tryAgainBone.getWorldY()});
            HeadlessGame.tap((int) p[0], (int) p[1]);
            assertTrue(HeadlessGame.await(() -> LudoGamePlayView.currentScreen == null, 5));
        } finally {
            OfflineLevelWallet.isEnabled = false;
        }
    }

    /** Pvp game losing its connection: the no-internet screen. */
    @Test
    public void pvpWithoutConnectionShowsNoInternet() throws Exception {
        startPvp();
        GameGDX.instance.platformUtilities = new OfflinePlatform();
        assertTrue(screenShown(442));
    }

    /** Online undo with no free undo and fewer coins than it costs: the coin pack dialog; Buy asks billing (unpaid, nothing granted), Cancel goes back. */
    @Test
    public void undoWithTooFewCoinsOffersCoinPack() throws Exception {
        startPvp();
        float coins = onRender(() -> {
            view().undoButton.undoCount = 0;
            PlayerWallet.spend((int) PlayerWallet.getBalance(1) - 100, 1);
            return PlayerWallet.getBalance(1);
        });
        for (int answer = 0; answer < 2; answer++) {
            assertTrue(HeadlessGame.await(() -> { // the human rolls (again if the tap came before the dice was ready)
                if (humanMayRoll()) {
                    com.esotericsoftware.spine.Bone dice = view().dice.parentBone;
                    HeadlessGame.tap((int) dice.getWorldX(), (int) dice.getWorldY());
                }
                return view().undoButton.animation.currentAnimation == Undobutton.undoTimerAnimation;
            }, 60));
            HeadlessGame.tap((int) view().undoBone.getWorldX(), (int) view().undoBone.getWorldY());
            assertTrue(HeadlessGame.await(() -> GameManager.currentView.subViews.size() > 0, 5));
            DialogBoxView d = (DialogBoxView) GameManager.currentView.subViews.get(0);
            assertEquals("Insufficient Coins", d.header);
            HeadlessGame.tap((int) (d.left + d.width * (answer + 0.5f) / 2), (int) (d.top + d.height - DialogBoxView.BUTTON_HEIGHT / 2));
            boolean buy = answer == 0; // billing answers unpaid and drops the pending undo
            assertTrue(HeadlessGame.await(() -> GameManager.currentView.subViews.size() == 0
                    && (!buy || ShopManagerV2.pendingItemListener == null), 5));
            assertEquals(coins, PlayerWallet.getBalance(1), 0);
        }
        assertTrue(HeadlessGame.await(LudoGameScreensTest::humanMayRoll, 60)); // the game went on
    }

    private static boolean humanMayRoll() {
        LudoGamePlayView v = view();
        return v != null && GameManager.currentView == v && LudoGamePlayView.currentScreen == null && !v.turnInProgress
                && ((LudoPlayer) v.players.get(v.currentTurnIndex)).isHuman;
    }
}
