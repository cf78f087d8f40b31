package com.taltavik.newgameproject.enemies;

/**
 * Enemy state; entering and leaving it does nothing by itself.
 */
public class EnemyState extends State {

    public void enter() {
    }

    public void exit() {
    }

    public void dispose() {
    }
}
