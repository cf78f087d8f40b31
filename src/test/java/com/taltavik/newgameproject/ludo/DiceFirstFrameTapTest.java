package com.taltavik.newgameproject.ludo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.Storage;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

public class DiceFirstFrameTapTest {

    /**
     * Snakes and Ladders, then Ludo, vs computer: a tap on the dice where it is drawn that lands in
     * the first frame of the human's turn (the dice not yet moved to the human's seat) starts the
     * human's roll, and that roll ends instead of freezing the game.
     */
    @Test
    public void tapInFirstFrameOfTurnRollsToTheEnd() throws Exception {
        HeadlessApplication app = LudoGameRunner.startAtMenu();
        try {
            LudoGameRunner.enter(() -> {
                Storage.saveValue("isTutorialComplete", "true");
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.vsComputer);
                VsComputerGameSettings.setPlayerCount(2);
            }, 533);
            // Snakes and Ladders rolls on the press: press in the first frame, release 3 frames later.
            assertTrue("snakes and ladders roll started", tapDice(() -> {
                SnakesAndLaddersGamePlayView v = SnakesAndLaddersGamePlayView.instance;
                return v != null && GameManager.currentView == v && SnakesAndLaddersGamePlayView.currentScreen == null
                        && v.dice != null && v.dice.parentBone != null && !v.turnInProgress
                        && v.players.get(v.currentPlayerIndex) == v.getHumanPlayer()
                        && v.dice.parentBone != v.diceBones[v.getHumanPlayer().playerIndex - 1];
            }, held -> held >= 3, () -> SnakesAndLaddersGamePlayView.instance.dice.animation,
                    () -> SnakesAndLaddersGamePlayView.instance.dice.isRolling()));
            assertTrue("snakes and ladders roll ended",
                    HeadlessGame.await(() -> !SnakesAndLaddersGamePlayView.instance.dice.isRolling(), 10));

            LudoGameRunner.enter(() -> {
                VsComputerGameSettings.reset();
                GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic);
            }, 500);
            // Ludo rolls on the release: press on the dice while the computer is on turn, release
            // in the first frame of the human's turn.
            assertTrue("ludo roll started", tapDice(() -> {
                LudoGamePlayView v = LudoGamePlayView.instance;
                return v != null && GameManager.currentView == v && LudoGamePlayView.currentScreen == null
                        && v.dice != null && v.players.get(v.currentTurnIndex) != v.getHumanPlayer()
                        && v.dice.parentBone == v.diceBones[((LudoPlayer) v.players.get(v.currentTurnIndex)).playerId - 1];
            }, held -> {
                LudoGamePlayView v = LudoGamePlayView.instance;
                return !v.turnInProgress && v.players.get(v.currentTurnIndex) == v.getHumanPlayer()
                        && v.dice.parentBone != v.diceBones[v.getHumanPlayer().playerId - 1];
            }, () -> LudoGamePlayView.instance.dice.animation, () -> LudoGamePlayView.instance.dice.isRolling()));
            assertTrue("ludo roll ended", HeadlessGame.await(() -> !LudoGamePlayView.instance.dice.isRolling(), 10));
        } finally {
            app.exit();
        }
    }

    /**
     * Checked each frame before the game's update: presses on the dice where it is drawn once
     * press holds, then releases there once release holds for the frames held. True when the dice
     * was rolling right after the release.
     */
    private static boolean tapDice(Callable<Boolean> press, IntPredicate release, Callable<Object> dice,
                                   Callable<Boolean> rolling) throws Exception {
        CompletableFuture<Boolean> started = new CompletableFuture<>();
        int[] tap = {0, 0, -1};
        Runnable[] frame = new Runnable[1];
        frame[0] = () -> {
            try {
                if (tap[2] < 0 && press.call()) {
                    Skeleton drawn = ((SkeletonAnimation) dice.call()).spineSkeleton.skeleton;
                    tap[0] = (int) drawn.getX();
                    tap[1] = (int) drawn.getY();
                    tap[2] = 0;
                    GameManager.instance.onPointerPressed(0, tap[0], tap[1]);
                } else if (tap[2] >= 0 && release.test(tap[2]++)) {
                    GameManager.instance.onPointerReleased(0, tap[0], tap[1]);
                    started.complete(rolling.call());
                    return;
                }
                Gdx.app.postRunnable(frame[0]);
            } catch (Exception e) {
                started.completeExceptionally(e);
            }
        };
        Gdx.app.postRunnable(frame[0]);
        return started.get(120, TimeUnit.SECONDS);
    }
}
