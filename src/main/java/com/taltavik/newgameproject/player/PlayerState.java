package com.taltavik.newgameproject.player;

/**
 * A state of the player's state machine. enterState/exitState run the state's enter/exit hooks
 * with the state being left or entered.
 */
public abstract class PlayerState {

    public Player player;
    public PlayerStateManager playerStateManager;
    public int stateId;
    public boolean isCleaningUp;
    public float elapsedTime;
    public float updateTimeStep;

    public PlayerState(Player player, PlayerStateManager playerStateManager) {
        this.player = player;
        this.playerStateManager = playerStateManager;
    }

    public void enterState(PlayerState previous) {
        enter(previous);
    }

    public void exitState(PlayerState next) {
        exit(next);
    }

    public abstract void enter(PlayerState previous);

    public abstract void exit(PlayerState next);

    public void onMessage(int eventId, float timeStamp, String subEventId) {
    }

    public void cleanup() {
    }

    public static void deallocateStatic() {
    }

    public static void resetStatics() {
    }
}
