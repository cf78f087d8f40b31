/*
 * Player state whose enter and exit hooks, which PlayerState.enterState and exitState call, do
 * nothing.
 */
package com.taltavik.newgameproject.player;

/**
 * The level is won.
 */
public class PlayerStateVictory extends PlayerState {

    public PlayerStateVictory(Player player, PlayerStateManager playerStateManager) {
        super(player, playerStateManager);
        // Set after super because the PlayerState constructor leaves stateId at zero.
        this.stateId = 24;
    }

    @Override
    public void enter(PlayerState previous) {
    }

    @Override
    public void exit(PlayerState next) {
    }
}
