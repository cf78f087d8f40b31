package com.taltavik.platform;

import com.taltavik.gamemanager.ListsToDisposeLists;

import java.util.Map;

/**
 * The engine's key/value table: the SDK's table with the engine's iterator; tables made while
 * ListsToDisposeLists is on are emptied by its disposeAll().
 */
public class DictionaryKeyValue<K, V> extends com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<K, V> {

    public DictionaryKeyValue() {
        ListsToDisposeLists.add(this);
    }

    public DictionaryKeyValue(int capacity) {
        super(capacity);
        ListsToDisposeLists.add(this);
    }

    protected DictionaryKeyValue(Map<K, V> map) {
        super(map);
        ListsToDisposeLists.add(this);
    }

    @Override
    public Iterator<K> keyIterator() {
        return new Iterator<K>(super.keyIterator());
    }
}
