/*
 * Holds the player's states in a dictionary keyed by int id: -1 empty, 8 die, 15 hurt, 24 victory.
 * currentState starts as null, and dispatchMessage and isDead read it without a null check, so
 * changeState must run first. changeState always moves to the empty state, telling the old state
 * to exit and the new one which state came before.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.DictionaryKeyValue;

public class PlayerStateManager {

    public Player player;
    public DictionaryKeyValue states;
    public PlayerState currentState;
    public boolean isTransitioning = false;

    //region init methods

    public PlayerStateManager(Player i_player) {

        this.player = i_player;

        this.states = new DictionaryKeyValue();

        states.put(8, new PlayerStateDie(player, this));
        states.put(-1, new PlayerStateEmpty(player, this));
        states.put(15, new PlayerStateHurt(player, this));
        states.put(24, new PlayerStateVictory(player, this));

        initStates();
    }

    //endregion

    //region core methods

    public void update() {
    }

    public void destroy() {

        // The flag stops a nested destroy call, made from inside a state's cleanup, from cleaning
        // up again.
        if (isTransitioning) return;

        isTransitioning = true;

        if (currentState != null) {
            currentState.cleanup();
        }
        currentState = null;

        isTransitioning = false;
    }

    //endregion

    //region event handling methods

    public void dispatchMessage(int msgId, float timeStamp, String messageString) {

        currentState.onMessage(msgId, timeStamp, messageString);

        //States handle the message using the information available in the currentState
    }

    //endregion

    //region helper methods

    public final PlayerState getNullState() {
        return getState(-1);
    }

    public PlayerState getState(int stateID) {
        return (PlayerState) states.get(stateID);
    }

    public boolean isDead() {
        // Checks the same id 8 that PlayerStateDie sets.
        return currentState.stateId == 8;
    }

    //endregion

    //region player state creation
    public final void initStates() {
    }

    //endregion

    public void changeState() {
        // With no current state, the empty state is passed to itself as the previous state. From
        // the die state, die.exitState(empty) runs and then empty.enterState(die).
        PlayerState previousState = (currentState != null) ? currentState : getState(-1);

        if (currentState != null) {
            currentState.exitState(getNullState());
        }
        currentState = getNullState();

        currentState.enterState(previousState);
    }
}
