/*
 * Keeps the gameplay view's players in insertion order; index 0 is the main player, which
 * getPosition and getDepth read.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * The players of the shooter's gameplay view. The first one added is the main player.
 */
public class PlayerQuery {

    public ArrayList<Player> players = new ArrayList<Player>();

    public void add(Player player) {
        players.add(player);
    }

    public void remove(Player player) {
        players.remove(player);
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    /**
     * The main player, or null when there is none.
     */
    public Player getPlayer() {
        return players.size() == 0 ? null : players.get(0);
    }

    /**
     * getPosition and getDepth need at least one player: with an empty list getPlayer returns null
     * and these throw NullPointerException.
     */
    public Point getPosition() {
        return getPlayer().position;
    }

    public float getDepth() {
        return getPlayer().position.z;
    }

    public Player getNearestPlayer(Point point) {
        Player nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            float dx = player.position.x - point.x;
            float dy = player.position.y - point.y;
            // Squared distance over x and y only, ignoring z, gives the same order as true
            // distance without a square root. The strict test keeps the earlier player on a tie,
            // and an empty list returns null.
            float distance = dx * dx + dy * dy;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    public void deallocate() {
        players.clear();
    }
}
