/*
 * Wraps java.util.LinkedList with an optional deferral of additions. Between startBuffering and
 * flushBuffer, add goes to a side buffer. During that time contains, get, size and iteration see
 * only the items already committed. flushBuffer then appends the buffered items in insertion order
 * and must only follow startBuffering, since it reads the buffer that startBuffering creates.
 */
package com.taltavik.platform;

import java.util.ListIterator;

public class LinkedList<T> {
    public boolean frozen = false;


    public LinkedList() {
        items = new java.util.LinkedList();
    }

    public java.util.LinkedList items;
    public java.util.ArrayList buffer;
    public boolean buffering = false;

    public void add(Object object) {
        if (buffering) {
            buffer.add(object);
        } else {
            items.add(object);
        }

    }

    public boolean contains(Object obj) {
        return items.contains(obj);
    }

    public Object get(int i) {
        return items.get(i);
    }

    public Object getFirst() {
        return items.getFirst();
    }

    public ListIterator iterator() {
        return items.listIterator();
    }

    public void clear() {
        items.clear();
    }

    public void remove(Object i) {
        items.remove(i);
    }

    /**
     * Removes by index, whereas remove(Object) removes the first equal element.
     */
    public void removeAt(int i) {
        items.remove(i);
    }


    public void flushBuffer() {
        buffering = false;
        items.addAll(buffer);
        buffer = null;

    }

    public void startBuffering() {
        buffering = true;
        buffer = new java.util.ArrayList();
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
