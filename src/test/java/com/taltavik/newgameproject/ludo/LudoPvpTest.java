package com.taltavik.newgameproject.ludo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenMatchMaking;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.platform.Storage;

import org.junit.Test;

public class LudoPvpTest {

    /** Menu -> online play (ScreenGameSettingPvp's play: onPlayClick) -> matchmaking picks the opponent -> the game runs. */
    @Test
    public void matchmakingStartsGameAgainstPickedOpponent() throws Exception {
        HeadlessApplication app = LudoGameRunner.startAtMenu();
        try {
            LudoGameRunner.enter(() -> {
                Storage.saveValue("isTutorialComplete", "true");
                GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.classic);
                PvpGameSettings.reset();
                PvpGameSettings.setPlayerCount(2);
                PvpGameSettings.setEntryConfig(0, 0);
                ScreenMatchMaking.setSnakesAndLaddersMode(false);
                ((LudoMenuView) GameManager.currentView).onPlayClick();
            }, -1);
            assertTrue(LudoGameRunner.playLudoUntil(() -> LudoGamePlayView.instance != null
                    && LudoGamePlayView.instance.players != null
                    && LudoGameRunner.tokensOut(LudoGamePlayView.instance) >= 1, 120));
            LudoPlayer opponent = (LudoPlayer) LudoGamePlayView.instance.players.get(1);
            assertTrue(!opponent.isHuman && opponent.aiData != null && opponent.aiLogic != null);
        } finally {
            app.exit();
        }
    }
}
