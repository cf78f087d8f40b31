/*
 * Holds one leaderboard row as given, the player's uuid, display name and score, with no checks on
 * any of them.
 */
package com.taltavik.newgameproject.views;

/**
 * One leaderboard entry.
 */
public class LeaderBoardInfoScore {

    public String uuid;
    public String name;
    public int score;

    public LeaderBoardInfoScore(String uuid, String name, int score) {
        this.uuid = uuid;
        this.name = name;
        this.score = score;
    }
}
