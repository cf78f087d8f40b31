package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.DesktopStub;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;
import org.junit.Test;

public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Gdx.files = new HeadlessFiles();
        DesktopStub.loadAppInfo();
        HeadlessApplication app = HeadlessGame.start(new com.badlogic.gdx.ApplicationAdapter() {
            GameGDX g = new GameGDX(new DesktopPlatformUtilities());
            int errs;
            public void create() { g.create(); }
            public void resize(int w, int h) { g.resize(w, h); }
            public void render() { try { g.render(); } catch (Throwable t) { if (errs++ < 6) t.printStackTrace(); } }
        });
        try {
            for (int i = 0; i < 30; i++) {
                Thread.sleep(1000);
                Object v = GameManager.currentView;
                if (v instanceof LudoMenuView && LudoGamePlayView.instance == null) Gdx.app.postRunnable(() -> {
                    com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings.reset();
                    com.taltavik.newgameproject.ludo.settings.GameModeSettings.setVsComputerGameMode(com.taltavik.newgameproject.ludo.settings.GameModeSettings.vsComputerGameModes.classic);
                    if (com.taltavik.newgameproject.AdditiveObjectManager.instance == null) com.taltavik.newgameproject.AdditiveObjectManager.instance = org.mockito.Mockito.mock(com.taltavik.newgameproject.AdditiveObjectManager.class);
                    try { com.taltavik.platform.Bitmap.defaultFont = new com.taltavik.gamemanager.GameFont("fonts/ludo/nameFont/fonts"); } catch (Exception e) { e.printStackTrace(); } com.taltavik.newgameproject.Game.pushView(500);
                });
                LudoGamePlayView lv = LudoGamePlayView.instance;
                if (lv != null) {
                    StringBuilder b = new StringBuilder(" scr=" + (LudoGamePlayView.currentScreen == null ? null : LudoGamePlayView.currentScreen.getClass().getSimpleName()) + " turn=" + lv.currentTurnIndex + " roll=" + lv.lastDiceRoll + " tip=" + lv.turnInProgress);
                    if (lv.players != null) for (int k = 0; k < lv.players.size(); k++) {
                        LudoPlayer p = (LudoPlayer) lv.players.get(k);
                        b.append(" P" + p.playerId + (p.isHuman ? "H" : "A") + ":");
                        for (int t = 0; t < p.tokens.size(); t++) { LudoToken tk = (LudoToken) p.tokens.get(t); b.append(tk.info.inBase ? "b" : (tk.info.finished ? "f" : "" + tk.getSteps())).append(","); }
                    }
                    System.out.println("PROBE " + b);
                }
                System.out.println("PROBE " + i + " initStep=" + GameGDX.initStep + " view=" + (v == null ? null : v.getClass().getSimpleName()));
            }
        } finally {
            app.exit();
        }
    }
}
