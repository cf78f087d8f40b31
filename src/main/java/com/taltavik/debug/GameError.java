package com.taltavik.debug;

/** Reports content errors (bad level data and the like) found while the game runs, in debug mode. */
public class GameError {

    public static void showError(String message) {
        if (Debug.debugMode) {
            System.err.println("GameError: " + message);
        }
    }

    public static void showError(String message, int code) {
        showError(message + " (" + code + ")");
    }
}
