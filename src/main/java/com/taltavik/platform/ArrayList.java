package com.taltavik.platform;

import com.taltavik.gamemanager.ListsToDisposeLists;

/**
 * The engine's growable list: the SDK's list with the engine's iterator; lists made while
 * ListsToDisposeLists is on are emptied by its disposeAll().
 */
public class ArrayList<T> extends com.taltavik.riextensions.utilities.collections.ArrayList<T> {

    public ArrayList() {
        ListsToDisposeLists.add(this);
    }

    public ArrayList(int capacity) {
        super(capacity);
        ListsToDisposeLists.add(this);
    }

    public ArrayList(T[] elements) {
        super(elements);
        ListsToDisposeLists.add(this);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>(super.iterator());
    }
}
