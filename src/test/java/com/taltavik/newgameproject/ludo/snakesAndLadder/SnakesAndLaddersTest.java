package com.taltavik.newgameproject.ludo.snakesAndLadder;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.LudoGameRunner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.platform.Storage;

import org.junit.Test;

public class SnakesAndLaddersTest {

    /** Menu -> snakes and ladders vs computer (view 533); on the human's turns a roll ends on a ladder's foot, then on a snake's head. */
    @Test
    public void ladderLiftsAndSnakeDropsToken() throws Exception {
        HeadlessApplication app = LudoGameRunner.startAtMenu();
        try {
            Gdx.app.postRunnable(() -> {
                Storage.saveValue("isTutorialComplete", "true");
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
        } finally {
            app.exit();
        }
    }

    /** Runs the action on the render thread once the human may roll; true when it ran. */
    private static boolean onHumanTurn(Runnable action) throws Exception {
        boolean[] ran = new boolean[1];
        Gdx.app.postRunnable(() -> {
            SnakesAndLaddersGamePlayView v = SnakesAndLaddersGamePlayView.instance;
            if (v != null && GameManager.currentView == v && v.players != null && !v.turnInProgress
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
