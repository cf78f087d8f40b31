package com.taltavik.riextensions.utilities.collections;

/** The typed form of the SDK's key/value table. */
public class DictionaryKeyValueTyped<K, V> extends DictionaryKeyValue<K, V> {
}
