package com.taltavik.gamemanager.controller;

/**
 * An on-screen or physical controller of the shooter's player.
 */
public class Controller {
    public static void deallocateStatic() {
    }
}
