package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * Boss fight screen of the shooter's gameplay view.
 */
public class ScreenBossFight extends Screen {

    public ScreenBossFight(int id, GameView gameView) {
        super(id, gameView);
    }

    public static void resetStatics() {
    }

    public static void deallocateStatic() {
    }
}
