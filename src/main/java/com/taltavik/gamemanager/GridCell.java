/*
 * Storage for one Grid cell. Its tables are keyed by entity UID (collisionPolys is keyed by the
 * collider itself), and its lists keep insertion order. Grid.updateEntityCells adds an entity to
 * updateEntities and paintEntities together, so the count-and-index pairs below walk the same
 * entities.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * One cell of a PolygonMap Grid: the entities and colliders that overlap it, keyed by UID.
 */
public class GridCell {
    public DictionaryKeyValue allObjects = new DictionaryKeyValue();
    public DictionaryKeyValue gameObjects = new DictionaryKeyValue();
    public DictionaryKeyValue specialEntities = new DictionaryKeyValue();
    public DictionaryKeyValue collisionPolys = new DictionaryKeyValue();
    public ArrayList enemies = new ArrayList();
    public ArrayList updateEntities = new ArrayList();
    public ArrayList paintEntities = new ArrayList();

    public DictionaryKeyValue getAllObjects() {
        return allObjects;
    }

    /**
     * Returns the same table as getAllObjects; both names read allObjects.
     */
    public DictionaryKeyValue getObjectMap() {
        return allObjects;
    }

    public DictionaryKeyValue getGameObjects() {
        return gameObjects;
    }

    public DictionaryKeyValue getSpecialEntities() {
        return specialEntities;
    }

    public DictionaryKeyValue getCollisionPolys() {
        return collisionPolys;
    }

    public ArrayList getEnemies() {
        return enemies;
    }

    public int getUpdateEntityCount() {
        return updateEntities.size();
    }

    public Entity getUpdateEntity(int index) {
        // Each stored element is cast to Entity, so only entities may go into this list.
        return (Entity) updateEntities.get(index);
    }

    public int getPaintEntityCount() {
        return paintEntities.size();
    }

    public Entity getPaintEntity(int index) {
        return (Entity) paintEntities.get(index);
    }

    public void removeDuplicates() {
    }
}
