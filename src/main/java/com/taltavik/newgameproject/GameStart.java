package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.views.ViewSplashBlocking;

public class GameStart {

    /**
     * Creates the first view shown when the game starts.
     * @return GameView - The first view object to be presented.
     */
    public static GameView createFirstView()
    {
        // With analytics enabled, initSystems is not called and ListsToDisposeLists is not enabled
        // on this path.
        if(Game.isAnalyticsEnabled)
            return new ViewSplashBlocking();

        Game.initSystems();
        ListsToDisposeLists.addToDisposeList = true;

        return new ViewSplashBlocking();
    }
}
