package com.taltavik.newgameproject.ludo;

/**
 * State of one token as the AI and the player's ranking read it. LudoToken refreshes the flags
 * from its tile; LudoPlayer sets sortIndex each frame.
 */
public class TokenInfo {

    /** In the starting area, with no tile. */
    public boolean inBase = true;
    /** On a highlighted (final) tile. */
    public boolean finished;
    /** On a tile that is not safe, so it can be captured. */
    public boolean vulnerable;
    /** Taken out of play; such tokens are left out of the ranking. */
    public boolean removed;
    /** Rank among the player's tokens on the board, 0 for the most steps; -1 when not ranked. */
    public int sortIndex = -1;

    /**
     * 4 for the player's most advanced token on the board, down to 1; 1 when not ranked.
     */
    public int getProgressLevel() {
        if (sortIndex < 0) return 1;
        return Math.max(1, 4 - sortIndex);
    }

    /**
     * The phase index into the AI profile's per-phase weights: 0 for the least advanced token, up
     * to 3 for the most advanced.
     */
    public int getPhase() {
        return getProgressLevel() - 1;
    }
}
