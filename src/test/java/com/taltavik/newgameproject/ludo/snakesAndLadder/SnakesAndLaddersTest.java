package com.taltavik.newgameproject.ludo.snakesAndLadder;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.esotericsoftware.spine.Bone;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.LudoGameRunner;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SnakesAndLaddersTest {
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

    /** Each test leaves the board for the menu (view 508). */
    @After
    public void backToMenu() throws Exception {
        Gdx.app.postRunnable(() -> Game.pushView(508));
        assertTrue(HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView
                && !(LudoMenuView.currentScreen instanceof ScreenViewLoadingHelper), 30));
    }

    /** Menu -> snakes and ladders vs computer (view 533); on the human's turns a roll ends on a ladder's foot, then on a snake's head. */
    @Test
    public void ladderLiftsAndSnakeDropsToken() throws Exception {
        Gdx.app.postRunnable(() -> {
            GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.vsComputer);
            VsComputerGameSettings.setPlayerCount(2);
            Game.pushView(533);
        });
        for (String kind : new String[] {"_up", "_down"}) {
            int[] target = new int[1];
            assertTrue(HeadlessGame.await(() -> onHumanTurn(() -> target[0] = rollOnto(kind)), 90));
            assertTrue(kind, HeadlessGame.await(() -> target[0] > 0
                    && SnakesAndLaddersGamePlayView.instance.getHumanPlayer().token.currentTile.number == target[0], 30));
        }
    }

    /** Menu -> SNAKES & LADDERS -> ONLINE, 2P, PLAY; after matchmaking the human taps the dice each turn until a result screen. */
    @Test
    public void onlineMatchPlayedToResult() throws Exception {
        HeadlessGame.tapBox(LudoMenuView.instance.mainCollision, "snakesNladders_box");
        assertTrue(HeadlessGame.await(() -> LudoMenuView.currentScreen != null && LudoMenuView.currentScreen.id == 436, 10));
        CollisionSpine settings = (CollisionSpine) LudoMenuView.currentScreen.getClass().getField("collision").get(LudoMenuView.currentScreen);
        for (String box : new String[] {"playOnline_box", "2P_box", "play_box"}) {
            HeadlessGame.tapBox(settings, box);
        }
        // Both tokens a roll of 1 short of the last tile, so the match ends in a few turns.
        assertTrue(HeadlessGame.await(() -> SnakesAndLaddersGamePlayView.currentScreen == null && onHumanTurn(() -> {
            SnakesAndLaddersGamePlayView v = SnakesAndLaddersGamePlayView.instance;
            for (int i = 0; i < v.players.size(); i++) {
                SnakesAndLadderToken token = ((SnakesAndLadderPlayer) v.players.get(i)).token;
                token.currentTile.removeToken(token);
                token.currentTile = (SnakesAndLadderTile) v.tiles.get(98);
                token.isOnBoard = true;
            }
        }), 90));
        assertTrue(HeadlessGame.await(() -> {
            Screen s = SnakesAndLaddersGamePlayView.currentScreen;
            if (s == null && onHumanTurn(() -> { })) {
                Bone dice = SnakesAndLaddersGamePlayView.instance.dice.parentBone;
                HeadlessGame.tap((int) dice.getWorldX(), (int) dice.getWorldY());
            }
            return s != null && (s.id == 405 || s.id == 438); // loser, or the two-seat winner's rematch
        }, 120));
        HeadlessGame.onRender(() -> true); // the result screen painted
    }

    /** Runs the action on the render thread once the human may roll; true when it ran. */
    private static boolean onHumanTurn(Runnable action) throws Exception {
        boolean[] ran = new boolean[1];
        Gdx.app.postRunnable(() -> {
            SnakesAndLaddersGamePlayView v = SnakesAndLaddersGamePlayView.instance;
            if (v != null && GameManager.currentView == v && v.players != null && v.players.size() > 1 && !v.turnInProgress
                    && v.players.get(v.currentPlayerIndex) == v.getHumanPlayer() && !v.getHumanPlayer().token.isMoving) {
                action.run();
                ran[0] = true;
            }
        });
        Thread.sleep(200);
        return ran[0];
    }

    /** Puts the human token one tile before the first jump tile of this kind and plays a roll of 1, as the dice would. */
    private static int rollOnto(String kind) {
        SnakesAndLaddersGamePlayView v = SnakesAndLaddersGamePlayView.instance;
        SnakesAndLadderToken token = v.getHumanPlayer().token;
        for (int i = 1; i < v.tiles.size(); i++) {
            SnakesAndLadderTile tile = (SnakesAndLadderTile) v.tiles.get(i);
            String[] name = tile.bone.toString().split("_");
            if (tile.bone.toString().contains(kind)) {
                v.turnInProgress = true;
                token.currentTile.removeToken(token);
                token.currentTile = (SnakesAndLadderTile) v.tiles.get(i - 1);
                token.isOnBoard = true;
                token.handleDiceRoll(1);
                return Integer.parseInt(name[1]);
            }
        }
        throw new AssertionError("no " + kind + " tile");
    }
}
