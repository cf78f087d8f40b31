package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PlainEntity;

/**
 * A point the player walks to. On arrival the player faces faceTowardsX and sends event 622 to
 * targetEntity with this point.
 */
public class DestinationPoint extends PlainEntity {

    public float faceTowardsX;
    public float arrowPrice;
    public float stopXBefore;
    public float stopXAfter;
    public Entity targetEntity;

    public DestinationPoint() {
        if (position == null) position = new Point();
    }
}
