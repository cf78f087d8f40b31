package com.taltavik.newgameproject.enemies;

/**
 * A numbered state of an enemy's state machine.
 */
public class State {

    public int id;
}
