package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.PlainGameView;

/**
 * Story view of the shooter (id 506), kept as one instance. Nothing in this version opens it.
 */
public class ViewStory extends PlainGameView {

    public static ViewStory instance;

    public ViewStory() {
        viewId = 506;
    }

    public static ViewStory getInstance() {
        if (instance == null)
            instance = new ViewStory();
        return instance;
    }

    public static void deallocateStatic() {
        instance = null;
    }
}
