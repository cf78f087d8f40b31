package com.taltavik.gamemanager.cinematic;

/**
 * Receives a cinematic's start, finish, reverse and action events.
 */
public interface CinematicEventListener {
    void onCinematicStarted(Cinematic cinematic);

    void onCinematicFinished(Cinematic cinematic);

    void onCinematicReversed(Cinematic cinematic);

    void onCinematicAction(String eventFunctionName, String[] params);
}
