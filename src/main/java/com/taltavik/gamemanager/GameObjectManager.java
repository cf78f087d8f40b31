/*
 * Keeps the game's object list and message queue as static state shared by all callers.
 * deallocateAll runs the guarded teardown of each non-null object, clears the list, then releases
 * the queue and nulls both. resetLists only drops the references, without releasing anything.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

//List of all the objects in game + messageQueue
public class GameObjectManager {
    public static ArrayList objects;
    public static MessageQueue messageQueue;

    /**
     * Unlike deallocateAll, this assumes both statics are non-null and leaves the objects
     * themselves untouched.
     */
    public void deallocate() {
        objects.clear();
        GameObjectManager.messageQueue.messages.clear();
        GameObjectManager.messageQueue = null;
    }

    public static void deallocateAll() {
        if (GameObjectManager.objects != null) {
            for (int i = 0; i < GameObjectManager.objects.size(); i++) {
                // Every non-null entry must be a GameObject, or the cast throws.
                if (GameObjectManager.objects.get(i) != null) ((GameObject) objects.get(i))._deallocateClass();
            }
            GameObjectManager.objects.clear();
        }
        GameObjectManager.objects = null;

        if (GameObjectManager.messageQueue != null) {
            GameObjectManager.messageQueue.deallocate();
        }
        GameObjectManager.messageQueue = null;
    }

    public static void resetLists() {
        GameObjectManager.objects = null;
        GameObjectManager.messageQueue = null;
    }
}
