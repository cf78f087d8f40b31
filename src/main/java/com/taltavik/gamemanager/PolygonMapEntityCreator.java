/*
 * Implemented by a game to receive PolygonMap records. Each create method gets the item's data
 * table, plus a type string for custom and GUI items, and the event methods report a built entity
 * or collider.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Builds a game's own entities from PolygonMap records.
 */
public interface PolygonMapEntityCreator {
    void createGameObject(PolygonMap map, DictionaryKeyValue itemData);

    void createCustomObject(PolygonMap map, DictionaryKeyValue itemData, String type);

    void createGUIEntity(PolygonMap map, DictionaryKeyValue itemData, String type);

    void onEntityCreatedEvent(PolygonMap map, Entity entity);

    void onColliderCreatedEvent(CollisionPoly poly, DictionaryKeyValue itemData);
}
