package com.taltavik.newgameproject.player;

/**
 * The state used before any other and as the fallback.
 */
public class PlayerStateEmpty extends PlayerState {

    public PlayerStateEmpty(Player player, PlayerStateManager playerStateManager) {
        super(player, playerStateManager);
        this.stateId = -1;
    }

    @Override
    public void enter(PlayerState previous) {
    }

    @Override
    public void exit(PlayerState next) {
    }

    public static void deallocateStatic() {
    }
}
