/*
 * Runs the full game headlessly from the menu into a two-seat vs-computer Ludo match and passes
 * once at least two tokens have left base. LudoGameRunner starts the app, applies the settings
 * through enter, and polls the match with playLudoUntil.
 */
package com.taltavik.newgameproject.ludo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.platform.Storage;

import org.junit.Test;

public class LudoVsComputerTest {

    /** Menu -> vs computer (2 seats, as ScreenVsComputer's play button) -> tokens leave base. */
    @Test
    public void vsComputerGameMovesTokens() throws Exception {
        HeadlessApplication app = LudoGameRunner.startAtMenu();
        try {
            LudoGameRunner.enter(() -> {
                // The tutorial flag and the reset vs-computer settings are stored before the mode
                // is chosen, so the match starts from default settings.
                Storage.saveValue("isTutorialComplete", "true");
                VsComputerGameSettings.reset();
                GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic);
            }, 500);
            // Each part of the condition is checked in order, so the player count is read only
            // once the view and its player list exist.
            assertTrue(LudoGameRunner.playLudoUntil(() -> LudoGamePlayView.instance != null
                    && LudoGamePlayView.instance.players != null
                    && LudoGamePlayView.instance.players.size() == 2
                    && LudoGameRunner.tokensOut(LudoGamePlayView.instance) >= 2, 120));
        } finally {
            // The app is exited even when the assertion fails, so a later test can start its own
            // headless game.
            app.exit();
        }
    }
}
