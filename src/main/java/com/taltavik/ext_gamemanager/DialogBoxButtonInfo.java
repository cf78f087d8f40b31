package com.taltavik.ext_gamemanager;

/**
 * One button of a dialog that the extension asks the game to show: its label and what a tap on
 * it runs (may be null).
 */
public class DialogBoxButtonInfo {
    public String text;
    public Runnable onClick;

    public DialogBoxButtonInfo(String text, Runnable onClick) {
        this.text = text;
        this.onClick = onClick;
    }
}
