package com.taltavik.platform;

/** The engine's set of distinct elements. */
public class HashSet<T> {

    private final java.util.HashSet<T> set = new java.util.HashSet<T>();

    public boolean add(T element) {
        return set.add(element);
    }
}
