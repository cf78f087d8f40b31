package com.taltavik.Pathfinding;

import com.taltavik.gamemanager.Point;

/**
 * Grid node searched by AStarV2: world position, grid cell, index (row * width + col), queue score
 * and the movement type that reached it. Nodes order by score, lowest first.
 */
public class NodeV2 implements Comparable<NodeV2> {

    public static final int MOVEMENT_STRAIGHT = 1;
    public static final int MOVEMENT_DIAGONAL = 2;

    public Point position;
    public int gridX;
    public int gridY;
    public int index;
    public float score;
    public int movementType;

    public NodeV2(float x, float y, int index) {
        this.position = new Point(x, y);
        this.index = index;
    }

    public float getX() {
        return position.x;
    }

    public float getY() {
        return position.y;
    }

    public int getIntX() {
        return (int) position.x;
    }

    public int getIntY() {
        return (int) position.y;
    }

    @Override
    public int compareTo(NodeV2 other) {
        return Float.compare(score, other.score);
    }
}
