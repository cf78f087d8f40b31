package com.taltavik.newgameproject.ludo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.platform.Storage;

import org.junit.Test;

public class LudoPassAndPlayTest {

    /** Menu -> pass and play (2 people, as ScreenGameSettingPnP's play) -> both seats bring a token out. */
    @Test
    public void bothHumanSeatsPlay() throws Exception {
        HeadlessApplication app = LudoGameRunner.startAtMenu();
        try {
            LudoGameRunner.enter(() -> {
                Storage.saveValue("isTutorialComplete", "true");
                PassNPlayGameSettings.reset();
                PassNPlayGameSettings.setPlayerCount(2);
                PassNPlayGameSettings.setStartPlayer(1);
                GameModeSettings.setPassNPlayGameMode(GameModeSettings.PassNPlayGameModes.classic);
            }, 500);
            assertTrue(LudoGameRunner.playLudoUntil(() -> {
                LudoGamePlayView v = LudoGamePlayView.instance;
                if (v == null || v.players == null || v.players.size() != 2) {
                    return false;
                }
                for (int i = 0; i < 2; i++) {
                    LudoPlayer p = (LudoPlayer) v.players.get(i);
                    if (!p.isHuman || LudoGameRunner.tokensOut(p) == 0) {
                        return false;
                    }
                }
                return true;
            }, 120));
        } finally {
            app.exit();
        }
    }
}
