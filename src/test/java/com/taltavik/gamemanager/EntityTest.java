/*
 * Tests Entity's lifecycle notifications, child removal and cinematic handling on plain entities.
 * A helper builds each entity and fixes whether it is removed along with its parent. The cinematic
 * test fills the static PolygonMap.entityByName lookup, so the setParent event can reach "holder"
 * by name, and clears it afterwards.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EntityTest {

    /**
     * removeWithParent is overridden per instance, so each test picks whether a child goes with
     * its parent.
     */
    private static Entity entity(String name, boolean removeWithParent) {
        Entity e = new PlainEntity() {
            @Override
            public boolean removeWithParent() {
                return removeWithParent;
            }
        };
        e.name = name;
        return e;
    }

    /** A listener hears of the entity's creation as created and of its end as destroyed. */
    @Test
    public void lifecycleListenerHearsCreatedThenDestroyed() {
        Entity e = entity("e", true);
        List<String> heard = new ArrayList<>();
        // The listener records each callback's name in order. onEntityEvent is left empty because
        // only creation and destruction are checked.
        e.registerForlifecycleListener(new EntityLifecycleListener() {
            public void onEntityEvent(int entityId, Entity targetEntity, Object[] data) {
            }

            public void onEntityCreated(Entity entity) {
                heard.add("created");
            }

            public void onEntityDestroyed(Entity entity) {
                heard.add("destroyed");
            }
        });
        e.notifyLifecycleCreated();
        e.notifyLifecycleDestroyed();
        assertEquals(List.of("created", "destroyed"), heard);
    }

    /** Removing all children, or removing a parent whose children stay, frees every child. */
    @Test
    public void everyChildLeavesItsParent() {
        // Pass 0 uses removeAllChildren. Pass 1 uses removeChildrenOnSelfRemove, where the
        // children return false from removeWithParent, so they stay alive but must still be
        // detached.
        for (int pass = 0; pass < 2; pass++) {
            Entity parent = entity("parent", true);
            List<Entity> children = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Entity child = entity("child" + i, false);
                parent.addChild(child);
                children.add(child);
            }
            if (pass == 0) {
                parent.removeAllChildren();
            } else {
                parent.removeChildrenOnSelfRemove();
            }
            for (Entity child : children) {
                // A detached child still has a non-null parent, one whose ID is -1, so the check
                // reads the ID instead of testing for null.
                assertEquals(-1, child.parent.ID);
            }
        }
    }

    /** A cinematic that names the entity itself runs its action there instead of forwarding for ever. */
    @Test
    public void cinematicNamingItsOwnEntityActsOnIt() {
        Entity e = entity("e", true);
        Entity holder = entity("holder", true);
        PolygonMap.entityByName = new DictionaryKeyValue<>();
        PolygonMap.entityByName.put("e", e);
        PolygonMap.entityByName.put("holder", holder);
        Cinematic cinematic = new Cinematic();
        // The target name is the entity's own name, so the event must act on e instead of
        // forwarding it onward.
        cinematic.targetName = "e";
        try {
            e.onCinematicEvent("setParent", new String[]{"setParent", "holder"}, cinematic);
            e.onCinematicFinishEvent(cinematic);
        } finally {
            // Reset in finally so the static lookup never keeps these entities for other tests.
            PolygonMap.entityByName = null;
        }
        assertSame(holder, e.parent);
        // Both sides of the link are checked: e points to holder, and holder's child list holds e.
        assertTrue(holder.childrenList.contains(e));
    }
}
