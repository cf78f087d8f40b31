/*
 * Wraps a java.util.ArrayList behind the SDK's own list type and forwards each call to the public
 * backing field, so index bounds and equality rules are those of java.util. hasSameElements
 * compares the two lists as multisets by striking matches from a copy. sort orders the list in
 * place by natural order.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.Collections;
import java.util.Iterator;

/**
 * The SDK's growable list; {@code list} is the backing java.util list.
 */
public class ArrayList<T> implements Iterable<T> {

    /**
     * The field is public, so edits made directly on it show through every method here.
     */
    public java.util.ArrayList<T> list;

    public ArrayList() {
        list = new java.util.ArrayList<T>();
    }

    public ArrayList(int capacity) {
        list = new java.util.ArrayList<T>(capacity);
    }

    /** A list holding the given elements, in order. */
    public ArrayList(T[] elements) {
        // Arrays.asList gives a fixed-size view, so copying it into a new list keeps add and
        // remove working.
        list = new java.util.ArrayList<T>(java.util.Arrays.asList(elements));
    }

    public void add(T element) {
        list.add(element);
    }

    public void addAll(ArrayList<? extends T> other) {
        list.addAll(other.list);
    }

    public void insertAt(int index, T element) {
        list.add(index, element);
    }

    public T get(int index) {
        return list.get(index);
    }

    public T getLast() {
        // An empty list gives null instead of throwing. A stored null last element also gives
        // null.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * The argument's static type is T, so this calls remove(Object), not remove(int), even when T
     * is Integer.
     */
    public boolean remove(T element) {
        return list.remove(element);
    }

    public T removeAt(int index) {
        return list.remove(index);
    }

    public boolean contains(Object element) {
        return list.contains(element);
    }

    public int indexOf(Object element) {
        return list.indexOf(element);
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public Object[] toArray() {
        return list.toArray();
    }

    /** Same elements in any order, counting repeats. */
    public boolean hasSameElements(ArrayList<?> other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        // Each element of this list strikes one equal entry from a copy of other, so repeats must
        // match in number. For example, [a,a,b] against [a,b,b] fails when the second a finds none
        // left.
        java.util.ArrayList<Object> rest = new java.util.ArrayList<Object>(other.list);
        for (T element : list) {
            if (!rest.remove(element)) {
                return false;
            }
        }
        return true;
    }

    /** Natural order of the elements (they must be Comparable). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sort() {
        // The raw cast lets Collections.sort take a T with no Comparable bound. Elements that are
        // not Comparable throw ClassCastException at run time.
        Collections.sort((java.util.List) list);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }
}
