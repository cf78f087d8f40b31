/*
 * Finds paths with A* over a grid of nodes stored row by row, width nodes per row. findPath resets
 * every node, then expands nodes from a priority queue through neighbours, which gives only the
 * right, up, left and down nodes. It drops nodes the decoration marks as blocked unless they are
 * the goal. Each step costs diagonalCost, and a node's queue score adds the heuristic and a
 * transitionCost that favours keeping the same movement type. The recorded predecessors in
 * cameFrom are walked back from the goal and reversed into the caller's list. gScore, cameFrom,
 * openSet and path are shared fields reused by each call.
 */
package com.taltavik.Pathfinding;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.PriorityQueue;

public class AStarV2 {


    /**
     * A node's position in this array equals its index and its slot in decoration.gridBlocked.
     */
    public NodeV2[] nodes;
    public int width;
    public int height;
    public DecorationPolygonMoving decoration;
    /**
     * Ordered by NodeV2's own comparison; findPath sets score before each add.
     */
    public PriorityQueue<NodeV2> openSet = new PriorityQueue<>();
    public ArrayList<NodeV2> path = new ArrayList<>();

    public DictionaryKeyValue<NodeV2, Float> gScore = new DictionaryKeyValue<>();
    public DictionaryKeyValue<NodeV2, NodeV2> cameFrom = new DictionaryKeyValue<>();

    /**
     * Extra cost of a step based on movement types. Any step out of start costs 0.5. After that,
     * keeping the parent's type costs 0 and changing it costs 2; for example, a straight parent
     * with a diagonal child gives 2. child.movementType must already be set for this step.
     */
    public final float transitionCost(NodeV2 start, NodeV2 parent, NodeV2 child) {
        float cost = 1;
        int childMovementType = child.movementType;
        int parentMovementType = parent.movementType;

        if (parent == start) {
            return cost * 0.5f;
        }

        if (childMovementType == parentMovementType) {
            cost = 0.0f;
        } else {
            cost = 2.0f;
        }

        return cost;
    }

    /**
     * nodePos and gridPos are read in parallel, so gridPos needs at least as many entries as
     * nodePos. Node i keeps index i.
     */
    public AStarV2(Point[] nodePos, Point[] gridPos, int width, int height, DecorationPolygonMoving decoration) {
        nodes = new NodeV2[nodePos.length];
        for (int i = 0; i < nodePos.length; i++) {
            nodes[i] = new NodeV2(nodePos[i].x, nodePos[i].y, i);
            nodes[i].gridX = (int)gridPos[i].x;
            nodes[i].gridY = (int)gridPos[i].y;

        }
        this.width = width;   //cols
        this.height = height; // rows
        this.decoration = decoration;
    }

    /*
     0   1   2   3   4
     5   6   7   8   9
    10  11  12  13  14
    15  16  17  18  19
    20  21  22  23  24
     */

    public NodeV2 neighbourInDirection(NodeV2 nodePossed, int i, int j){
        // Returns the node one step away, or null at the edge. (1,0) and (-1,0) need the
        // neighbour's Y to equal this node's integer Y, so they don't wrap across rows. (0,1) is
        // index minus width and (0,-1) is index plus width, checked only against the array bounds.
        // With width 5, node 7 gives 2 for (0,1) and 12 for (0,-1).
        int startNodeIndex = nodePossed.index;
        int next = startNodeIndex + 1;
        int prev = startNodeIndex - 1;
        int nextRow = startNodeIndex - width;
        int prevRow = startNodeIndex + width;

        if (i == 1 && j == 0) //right
        {
            if(next<nodes.length && nodes[next].getY() == nodes[startNodeIndex].getIntY())
                return nodes[next];
        }
        if (i == -1 && j == 0) //left
        {
            if(prev >=0 && nodes[prev].getY() == nodes[startNodeIndex].getIntY())
                return nodes[prev];
        }
        if (i == 0 && j == 1) //up
        {
            if(nextRow >=0)
            return nodes[nextRow];
        }
        if (i == 0 && j == -1) //down
        {
            if(prevRow < nodes.length) {
                return nodes[prevRow];
            }
        }
        return null;
    }

    /**
     * Collects up to four neighbours in the order right, index minus width, left, index plus
     * width. Left and right must share this node's integer Y; the other two are bounded only by
     * the array. Example with width 5: node 5 gets 6, 0 and 10, but not 4 when 4 lies on another
     * row.
     */
    public ArrayList<NodeV2> neighbours(NodeV2 nodePossed){
        ArrayList<NodeV2> neighboursList = new ArrayList<>();
        int startNodeIndex = nodePossed.index;
        int nextNode = startNodeIndex + 1;
        int previousNode = startNodeIndex - 1;
        int nextRow = startNodeIndex - width;
        int prevRow = startNodeIndex + width;
        int nextUpperDiagonal = nextRow + 1;
        int nextLowerDiagonal = prevRow + 1;
        int previousUpperDiagonal = nextRow - 1;
        int previousLowerDiagonal = prevRow - 1;

        if(nextNode<nodes.length && nodes[nextNode].getIntY() == nodes[startNodeIndex].getIntY())
            neighboursList.add(nodes[nextNode]);

        // diagonal neighbours are looked at but never added
        if(nextUpperDiagonal > 0 && nextUpperDiagonal< nodes.length && nextRow >= 0) {
            nodes[nextUpperDiagonal].getIntY();
            nodes[nextRow].getIntY();
        }

        if(nextRow>=0)
        neighboursList.add(nodes[nextRow]);

        if(previousUpperDiagonal >= 0 && previousUpperDiagonal < nodes.length) {
            nodes[previousUpperDiagonal].getIntY();
            nodes[nextRow].getIntY();
        }

        if(previousNode>=0 && nodes[previousNode].getIntY() == nodes[startNodeIndex].getIntY())
            neighboursList.add(nodes[previousNode]);

        if(previousLowerDiagonal >= 0 && previousLowerDiagonal < nodes.length && prevRow < nodes.length) {
            nodes[previousLowerDiagonal].getIntY();
            nodes[prevRow].getIntY();
        }

        if(prevRow < nodes.length)
            neighboursList.add(nodes[prevRow]);

        if(nextLowerDiagonal >= 0 && nextLowerDiagonal < nodes.length && prevRow < nodes.length) {
            nodes[prevRow].getIntY();
            nodes[nextLowerDiagonal].getIntY();
        }

        return neighboursList;
    }

    /**
     * Step cost from parent to child. A step that keeps integer X or integer Y costs 1. Otherwise
     * the direction of travel picks the child's vertical and horizontal side neighbours. If either
     * is blocked and is not the goal, the step costs 5; if not, it costs root two, about 1.414.
     */
    public final float diagonalCost(NodeV2 parent, NodeV2 child, NodeV2 goal) {
        if (parent.getIntX() == child.getIntX() || parent.getIntY() == child.getIntY()) {
            return DIAGONAL_WEIGHT_HORIZONTAL;
        } else {
            NodeV2 neighbourNode;

            if (child.getIntY() > parent.getIntY()) {
                neighbourNode = neighbourInDirection(child, 0, 1);
                if (neighbourNode != null && decoration.gridBlocked[neighbourNode.index] && neighbourNode != goal)
                    return 5.0f;

                if (child.getIntX() < parent.getIntX()) {
                    neighbourNode = neighbourInDirection(child, 1, 0);
                    if (neighbourNode != null && decoration.gridBlocked[neighbourNode.index] && neighbourNode != goal)
                        return 5.0f;
                }

                if (child.getIntX() > parent.getIntX()) {
                    neighbourNode = neighbourInDirection(child, -1, 0);
                    if (neighbourNode != null && decoration.gridBlocked[neighbourNode.index] && neighbourNode != goal)
                        return 5.0f;

                }
            }

            if (child.getIntY() < parent.getIntY()) {
                neighbourNode = neighbourInDirection(child, 0, -1);
                if (neighbourNode != null && decoration.gridBlocked[neighbourNode.index] && neighbourNode != goal)
                    return 5.0f;

                if (child.getIntX() < parent.getIntX()) {
                    neighbourNode = neighbourInDirection(child, 1, 0);
                    if (neighbourNode != null && decoration.gridBlocked[neighbourNode.index] && neighbourNode != goal)
                        return 5.0f;
                }

                if (child.getIntX() > parent.getIntX()) {
                    neighbourNode = neighbourInDirection(child, -1, 0);
                    if (neighbourNode != null && decoration.gridBlocked[neighbourNode.index] && neighbourNode != goal)
                        return 5.0f;
                }
            }

            return (float) (DIAGONAL_WEIGHT_HORIZONTAL * Math.sqrt(2));
        }
    }

    /**
     * Any change in integer X is labelled MOVEMENT_DIAGONAL, so sideways steps count as diagonal
     * too. Only steps with equal X are straight.
     */
    public final int moveType(NodeV2 parent, NodeV2 child) {
        int movementType;

        if (child.getIntX() > parent.getIntX() || child.getIntX() < parent.getIntX()) {
            movementType = NodeV2.MOVEMENT_DIAGONAL;
        } else {
            movementType = NodeV2.MOVEMENT_STRAIGHT;
        }

        return movementType;
    }

    /**
     * Sums Utility.distance over consecutive node positions; an empty or one-node list gives 0.
     */
    public float pathLength(ArrayList<NodeV2> path){
        float length = 0;
        for (int i = 0; i < path.size()-1; i++) {
            NodeV2 currentNode = path.get(i);
            NodeV2 nextNode = path.get(i+1);
            length += Utility.distance(currentNode.getX(),currentNode.getY(),nextNode.getX(),nextNode.getY());
        }
        return length;
    }

    private static final float DIAGONAL_WEIGHT_HORIZONTAL = 1;
    /**
     * Clears and fills the caller's frontier list and returns it. If start equals goal, the result
     * is just start.
     */
    public ArrayList<NodeV2> findPath(ArrayList<NodeV2> frontier, NodeV2 start, NodeV2 goal) {



        // Without this reset, scores and movement types left from the last search would leak into
        // transitionCost and queue order.
        for (NodeV2 node : nodes) {
            node.score = 0.0f;
            node.movementType = 0;
        }

        openSet.clear();

        openSet.add(start);
        cameFrom.clear();
        gScore.clear();

        cameFrom.put(start, null);
        gScore.put(start, 0.f);

        while (!openSet.isEmpty()) {
            NodeV2 current = openSet.poll();
            // Stops once the goal comes off the queue; its cameFrom chain is the path.
            if (current == goal) break;

            ArrayList<NodeV2> currentNodeNeighbours = neighbours(current);
            currentNodeNeighbours = filterWalkable(currentNodeNeighbours, decoration, goal);

            for (int i = 0; i < currentNodeNeighbours.size(); i++) {
                NodeV2 child = currentNodeNeighbours.get(i);
                float childCost = diagonalCost(current, child, goal);
                // There is no closed set, so a node whose cost improves is pushed again even if it
                // was already expanded.
                float tentative_gScore = gScore.get(current) + childCost;
                if (gScore.get(child) == null || tentative_gScore < gScore.get(child)){
                    gScore.put(child, tentative_gScore);

                    int heuristicCost = heuristic(goal, child);
                    // the transition cost reads the child's new movement type
                    child.movementType = moveType(current, child);
                    // Example: g is 3, the child is 450 and 199 units from the goal on the two
                    // axes, and the step changes from straight to diagonal. Score = 3 + (2 + 0) +
                    // 2 = 7.
                    child.score = tentative_gScore + heuristicCost + transitionCost(start, current, child);
                    openSet.add(child);
                    cameFrom.put(child, current);
                }
            }
        }



        path.clear();
        frontier.clear();
        NodeV2 current = goal;
        // Walks predecessors back from the goal. The null check also stops the walk at a node with
        // no recorded predecessor, after which start is appended anyway.
        while (current != start && current != null) {
            path.add(current);
            current = cameFrom.get(current);
        }
        path.add(start);

        //reverse into the result list
        for (int i = path.size() - 1; i >= 0; i--) {
            frontier.add(path.get(i));
        }

        return frontier;
    }

    /**
     * Manhattan distance in integer positions, with each axis divided by 200 using integer
     * division before adding. For dx 450 and dy 199 this gives 2 + 0 = 2.
     */
    public final int heuristic(NodeV2 goal, NodeV2 child) {


//        TODO - WARNING - TILE SIZE HARDCODING
        return (int)(Math.abs((goal.getIntX() - child.getIntX()))/200 + Math.abs((goal.getIntY() - child.getIntY()))/200 );
    }

    /**
     * Returns a new list. A blocked node is kept only when it is the goal, so a goal on a blocked
     * cell can still be reached.
     */
    public ArrayList<NodeV2> filterWalkable(ArrayList<NodeV2> neighbours, DecorationPolygonMoving decoration, NodeV2 goal) {
        ArrayList<NodeV2> returnList = new ArrayList<>();
        for (int i = 0; i < neighbours.size(); i++) {
            NodeV2 legalNeighbour = neighbours.get(i);
            if (decoration.gridBlocked[legalNeighbour.index] && legalNeighbour != goal) continue;
            returnList.add(legalNeighbour);
        }
        return returnList;
    }
}
