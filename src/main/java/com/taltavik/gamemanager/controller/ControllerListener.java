package com.taltavik.gamemanager.controller;

/**
 * Receives the shooter's controller input.
 */
public interface ControllerListener {
}
