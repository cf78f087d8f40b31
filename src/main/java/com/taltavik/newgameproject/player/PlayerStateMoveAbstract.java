package com.taltavik.newgameproject.player;

/**
 * Base of the player states that move the player.
 */
public abstract class PlayerStateMoveAbstract extends PlayerState {

    public PlayerStateMoveAbstract(Player player, PlayerStateManager playerStateManager) {
        super(player, playerStateManager);
    }

    public static void deallocateStatic() {
    }
}
