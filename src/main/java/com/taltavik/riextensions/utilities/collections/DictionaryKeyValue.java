/*
 * Backs the SDK's key/value type with one Map that is fixed for the table's life. Every operation
 * forwards to that map. The public constructors use a HashMap with no defined order, while the
 * protected constructor lets a subclass choose the Map and so the key order. keyIterator pairs a
 * copied key list with removal from the live map.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's key/value table; keys() and values() are snapshots, keyIterator() walks a snapshot
 * of the keys and its remove() removes the current key from the table.
 */
public class DictionaryKeyValue<K, V> {

    /**
     * Final and chosen at construction, so subclasses decide ordering only through the protected
     * constructor.
     */
    protected final Map<K, V> map;

    public DictionaryKeyValue() {
        this(new HashMap<K, V>());
    }

    public DictionaryKeyValue(int capacity) {
        this(new HashMap<K, V>(capacity));
    }

    protected DictionaryKeyValue(Map<K, V> map) {
        this.map = map;
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V getOrDefault(Object key, V defaultValue) {
        // Tests containsKey instead of get() == null, so a key stored with a null value returns
        // null, not the default.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    /** Copies every entry of {@code other} into this table. */
    public void putAll(DictionaryKeyValue<? extends K, ? extends V> other) {
        map.putAll(other.map);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    public Object[] values() {
        return map.values().toArray();
    }

    public Iterator<K> keyIterator() {
        // The keys are copied first, so map.remove inside remove() cannot make this walk throw
        // ConcurrentModificationException. Keys added during the walk are not visited.
        final Iterator<K> snapshot = new java.util.ArrayList<K>(map.keySet()).iterator();
        return new Iterator<K>() {
            private K current;
            private boolean hasCurrent;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public K next() {
                current = snapshot.next();
                hasCurrent = true;
                return current;
            }

            @Override
            public void remove() {
                // Only one remove() is allowed per next(). A second call, or a call before any
                // next(), throws as the Iterator contract requires.
                if (!hasCurrent) {
                    throw new IllegalStateException();
                }
                hasCurrent = false;
                // Removes from the live map, not the copy, so the remaining walk still yields
                // every key copied at the start.
                map.remove(current);
            }
        };
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
