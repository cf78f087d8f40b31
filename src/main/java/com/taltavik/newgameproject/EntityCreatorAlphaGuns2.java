package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Entity creator of the shooter maps. It builds none of the shooter's own objects; entities made
 * in code are added to the map through addToList.
 */
public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {

    public static void addToList(PolygonMap map, Entity entity, String name, Object data) {
        if (name != null) entity.name = name;
        map.addEntity(entity);
    }

    public static void addElementEntityList(PolygonMap map, Entity entity, Object data) {
        map.addEntity(entity);
    }

    public void onEntityCreatedEvent(PolygonMap map, Entity entity) {
    }

    public void createGameObject(PolygonMap map, DictionaryKeyValue itemData) {
    }

    public void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue itemData) {
    }

    public void createCustomObject(PolygonMap map, DictionaryKeyValue itemData, String type) {
    }

    public void createGUIEntity(PolygonMap map, DictionaryKeyValue itemData, String type) {
    }
}
