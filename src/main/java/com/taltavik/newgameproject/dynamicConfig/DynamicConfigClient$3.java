package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.riextensions.utilities.Utility;

class DynamicConfigClient$3 implements Runnable {
    public final int delayMs;
    public final String title;
    public final String message;

    public DynamicConfigClient$3(int i, String str, String str2) {
        this.delayMs = i;
        this.title = str;
        this.message = str2;
    }

    @Override
    public void run() {
        // Polls while SplashView is current, for at most 3000 rounds with Utility.sleep(1000)
        // between them.
        int timerSplashView = 3000;
        while (true) {
            GameView currentView = GameManager.currentView;
            if (currentView == null || !currentView.viewName.equalsIgnoreCase("SplashView") || timerSplashView <= 0) {
                break;
            }
            timerSplashView--;
            Utility.sleep(1000);
        }
        // If the budget runs out while the splash is still showing, the message is dropped.
        if (timerSplashView <= 0) {
            return;
        }
        // Waits delayMs more before posting the dialog to the render thread.
        Utility.sleep(this.delayMs);
        Gdx.app.postRunnable(new DynamicConfigClient$3$1(this));
    }
}
