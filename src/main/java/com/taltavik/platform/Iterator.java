package com.taltavik.platform;

/**
 * The engine's iterator over a collection; remove() takes the last returned element out of the
 * collection it came from.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    private final java.util.Iterator<T> source;

    public Iterator(java.util.Iterator<T> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public T next() {
        return source.next();
    }

    @Override
    public void remove() {
        source.remove();
    }
}
