package com.taltavik.riextensions.utilities.collections;

import java.util.LinkedHashMap;

/** A key/value table that keeps insertion order. */
public class LinkedDictionaryKeyValue<K, V> extends DictionaryKeyValue<K, V> {

    public LinkedDictionaryKeyValue() {
        super(new LinkedHashMap<K, V>());
    }
}
