package com.taltavik;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;

import org.junit.Test;

public class StartTest {

    /** The desktop start runs its stages, shows the splash, reaches the Ludo menu (508) and keeps running it. */
    @Test
    public void startReachesLudoMenu() throws Exception {
        Gdx.files = new HeadlessFiles();
        DesktopStub.loadAppInfo();
        HeadlessApplication app = HeadlessGame.start(new GameGDX(new DesktopPlatformUtilities()));
        try {
            assertTrue(HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView, 60));
            long frame = Gdx.graphics.getFrameId();
            assertTrue(HeadlessGame.await(() -> Gdx.graphics.getFrameId() > frame + 100, 20));
        } finally {
            app.exit();
        }
    }
}
