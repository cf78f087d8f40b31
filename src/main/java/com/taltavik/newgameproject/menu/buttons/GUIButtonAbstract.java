package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A button placed on a GUI map. PolygonMap.findButtonAt asks containsPoint; of two buttons under
 * the point the one with the greater z wins.
 */
public abstract class GUIButtonAbstract extends GameObject {

    public CollisionPoly collisionPoly;

    public GUIButtonAbstract(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
    }

    public abstract boolean containsPoint(int x, int y);
}
