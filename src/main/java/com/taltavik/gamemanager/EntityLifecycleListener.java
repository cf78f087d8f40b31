/*
 * Callback contract for entity events, creation and destruction, with event calls taking an entity
 * ID and a data array.
 */
package com.taltavik.gamemanager;

public interface EntityLifecycleListener {
    void onEntityEvent(int entityId,final Entity targetEntity, final Object data[]);
    void onEntityCreated(Entity entity);
    void onEntityDestroyed(Entity entity);
}
