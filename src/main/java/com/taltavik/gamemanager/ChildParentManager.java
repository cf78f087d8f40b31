/*
 * Attaches entities to their parents by looking up each entity's parentNameFromMap in a shared
 * name-to-entity map. setupChildParents stores the list and map in static fields, then links the
 * entities in the list, the movable camera nodes, and every value in listOfAllEntities.
 * linkToParent reads the static entityMap, so that map must be set first. deallocateEntities tears
 * the mapped entities down, while deallocate only drops the references.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

public class ChildParentManager {

    public static LinkedList entityList;
    public static DictionaryKeyValue entityMap;

    /**
     * Only the map's values receive _deallocateClass, and null values are skipped. entityList is
     * dropped without touching its entries.
     */
    public static void deallocateEntities() {
        entityList = null;
        if (entityMap != null) {
            Iterator k = entityMap.keyIterator();
            while (k.hasNext()) {
                Object key = k.next();
                if (entityMap.get(key) != null) {
                    ((Entity) entityMap.get(key))._deallocateClass();
                }
            }
            entityMap.clear();
        }
        entityMap = null;
    }

    public static void setupChildParents(LinkedList list, DictionaryKeyValue map, ArrayList movableCameraNodes, DictionaryKeyValue listOfAllEntities ) {
        entityList = list;
        entityMap = map;

        // Null entries in the list and in the camera nodes are skipped.
        for (int i = 0; i < list.size(); i++) {
            Entity e = ((Entity) list.get(i));
            if(e != null) {linkToParent(e);}
        }

        for (int i = 0; i < movableCameraNodes.size(); i++) {
            Entity e = (Entity) movableCameraNodes.get(i);
            if(e != null) linkToParent(e);
        }

        Iterator iter = listOfAllEntities.keyIterator();
        while (iter.hasNext()) {
            Entity e = (Entity) listOfAllEntities.get((String) iter.next());
            linkToParent(e);
        }
    }

    /**
     * An entity that appears in more than one of the collections reaches addChild once per
     * appearance. A parent whose name equals the child's own name is ignored. A missing parent, or
     * one whose ID is -1, is logged at level 2 and left unlinked.
     */
    public static void linkToParent(Entity e){
        if (e.parentNameFromMap != null) {
            Entity p = (Entity) entityMap.get(e.parentNameFromMap);
            if (p != null && p.name.equals(e.name)) return;
            if (p == null || p.ID == -1) {
                Debug.print("NO PARENT FOUND WITH NAME " + e.parentNameFromMap, (short) 2);
                return;
            }
            p.addChild(e);
            Debug.print(e + " added as child for " + e.parent);
        }
    }

    /**
     * Drops both references without deallocating or clearing anything.
     */
    public static void deallocate() {
        entityList = null;
        entityMap = null;
    }
}
