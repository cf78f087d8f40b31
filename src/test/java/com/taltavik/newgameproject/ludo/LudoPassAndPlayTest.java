/*
 * Drives the real game headless from the Ludo menu through the pass-and-play settings screen into
 * a four-seat game with two computer seats, then checks that the seat kinds match the picks and
 * that every seat brings a token out of base. LudoGameRunner starts the app at the menu and later
 * taps for the human seats. The app exits in finally, so a failed assert does not leave the
 * headless game running.
 */
package com.taltavik.newgameproject.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.HeadlessGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenGameSettingPnP;
import com.taltavik.platform.Storage;

import org.junit.Test;

public class LudoPassAndPlayTest {

    /** Menu -> PASS N PLAY -> 4P, seats 3 and 4 computer -> PLAY: every seat brings a token out, the computer seats by themselves. */
    @Test
    public void humanAndComputerSeatsPlay() throws Exception {
        HeadlessApplication app = LudoGameRunner.startAtMenu();
        try {
            // Goes through onRender, so the storage write runs on the render thread before any
            // menu box is tapped.
            HeadlessGame.onRender(() -> {
                Storage.saveValue("isTutorialComplete", "true");
                return null;
            });
            LudoMenuView menu = LudoMenuView.instance;
            HeadlessGame.tapBox(menu.mainCollision, "passNplay_box");
            // The seat boxes are tapped only after the settings screen is current and in its
            // idle2P1 animation.
            assertTrue(HeadlessGame.await(() -> menu.pnpSettingsScreen == LudoMenuView.currentScreen
                    && menu.pnpSettingsScreen.skeleton.currentAnimation == ScreenGameSettingPnP.idle2P1, 10));
            for (String box : new String[] {"4P_box", "bot3_box", "bot4_box", "play_box"}) {
                HeadlessGame.tapBox(menu.pnpSettingsScreen.collision, box);
                Thread.sleep(300);
            }
            assertTrue(HeadlessGame.await(() -> LudoGamePlayView.instance != null && LudoGamePlayView.instance.skeletonAnimationDone, 30));
            LudoGamePlayView v = LudoGamePlayView.instance;
            assertEquals(4, v.players.size());
            for (int i = 0; i < 4; i++) {
                // Seats 1 and 2 (i 0 and 1) are expected human and seats 3 and 4 computer; for
                // example, at i = 2 the player's isHuman must be false.
                assertEquals("seat " + (i + 1) + " computer", i >= 2, !((LudoPlayer) v.players.get(i)).isHuman);
            }
            // Only the human seats get taps.
            assertTrue(LudoGameRunner.playLudoUntil(() -> {
                for (int i = 0; i < 4; i++) {
                    // A player counts as out once tokensOut finds at least one token whose
                    // info.inBase is false, so all four players must reach that.
                    if (LudoGameRunner.tokensOut((LudoPlayer) v.players.get(i)) == 0) {
                        return false;
                    }
                }
                return true;
            }, 180));
        } finally {
            app.exit();
        }
    }
}
