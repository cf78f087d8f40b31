package com.taltavik;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.spy;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;

import org.junit.Test;

public class StartTest {

    /**
     * The desktop start runs its stages, shows the splash, reaches the Ludo menu (508), builds it
     * and keeps running it, also on a machine with sound, where a music file that isn't there throws.
     */
    @Test
    public void startReachesLudoMenu() throws Exception {
        Gdx.files = new HeadlessFiles();
        DesktopStub.loadAppInfo();
        HeadlessApplication app = HeadlessGame.start(new GameGDX(new DesktopPlatformUtilities()));
        Audio audio = spy(Gdx.audio);
        doThrow(new GdxRuntimeException("no such file")).when(audio).newMusic(any());
        Gdx.audio = audio;
        try {
            assertTrue(HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView
                    && LudoMenuView.instance.mainSkeleton != null, 60));
            long frame = Gdx.graphics.getFrameId();
            assertTrue(HeadlessGame.await(() -> Gdx.graphics.getFrameId() > frame + 100, 20));
        } finally {
            app.exit();
        }
    }
}
