package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Color;

/**
 * A tutorial of the shooter GUI views: for each step a button to point at and a message, with
 * words to highlight in their colours. state -1 is not started.
 */
public class GameTutorial {

    public int id;
    public String[] buttonNames;
    public String[] messages;
    public String[] highlightedWords;
    public Color[] highlightColors;
    public int state;

    public GameTutorial(int id, String[] buttonNames, String[] messages, String[] highlightedWords, Color[] highlightColors) {
        this.id = id;
        this.buttonNames = buttonNames;
        this.messages = messages;
        this.highlightedWords = highlightedWords;
        this.highlightColors = highlightColors;
    }

    public void onGUIExternalEvent(int event) {
    }

    public void deallocate() {
        buttonNames = null;
        messages = null;
        highlightedWords = null;
        highlightColors = null;
    }
}
