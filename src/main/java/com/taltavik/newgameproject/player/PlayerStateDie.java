/*
 * Implements the death state of the player state machine. Its id 8 matches the key
 * PlayerStateManager registers it under and the value isDead checks. Entering it zeroes HP, stops
 * horizontal movement, sets a 0.05 update step and records an analytics event. cleanup releases
 * the optional entity once, using a flag to block re-entry.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PlayerStateDie extends PlayerStateMoveAbstract {
    public Entity entity;
    public Timer deathTimer;

    public PlayerStateDie(Player i_player, PlayerStateManager i_playerStateManager) {
        super(i_player, i_playerStateManager);
        this.stateId = 8;
        deathTimer = new Timer(1.2f);
    }

    @Override
    public void cleanup() {
        // A guard against re-entry, in case cleanup is triggered again while the entity or the
        // superclass is being released.
        if (isCleaningUp) {
            return;
        }
        this.isCleaningUp = true;

        if (entity != null) {
            entity._deallocateClass();
        }
        entity = null;

        super.cleanup();

        this.isCleaningUp = false;
    }

    @Override
    public void onMessage(int eventID, float timeStamp, String subEventID) {


    }

    @Override
    public void enter(PlayerState playerState) {

        player.currentHP = 0;
        // The hook runs before elapsedTime is reset. It is empty here, so a subclass overriding it
        // sees the old elapsed time.
        onDeathComplete();
        elapsedTime = 0;

        player.velocity.x = 0;

        updateTimeStep = 0.05f;

        logDeathEvent();
    }

    @Override
    public void exit(PlayerState playerState) {
        entity = null;
    }

    /**
     * Any exception while building or sending the event is caught, so analytics failures cannot
     * interrupt the death transition. The level id is added only when a current level exists.
     */
    public final void logDeathEvent() {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("lives", PlayerProfile.getLives() + "");

            if (LevelInfo.getCurrentLevel() != null)
                dictionary.put("level", LevelInfo.getCurrentLevel().getId() + "");
            dictionary.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());
            dictionary.put("playerPosition", player.position);
            AnalyticsManager.logEvent("PlayerDie", dictionary, false);
        } catch (Exception e) {
            try {
                Debug.print("Error while logging event");
            } catch (Exception ex) {
                Debug.print("Error While Creating Analytics Die Event");
            }
        }
    }

    public void onDeathComplete() {
    }

}
