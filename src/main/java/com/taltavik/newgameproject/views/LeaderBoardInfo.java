package com.taltavik.newgameproject.views;

import com.taltavik.platform.ArrayList;

/**
 * The leaderboard entries of one level, in the order the server sent them.
 */
public class LeaderBoardInfo {

    public int levelIndex;
    public ArrayList<LeaderBoardInfoScore> scores = new ArrayList<LeaderBoardInfoScore>();

    public LeaderBoardInfo(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public void addScore(LeaderBoardInfoScore score) {
        scores.add(score);
    }
}
