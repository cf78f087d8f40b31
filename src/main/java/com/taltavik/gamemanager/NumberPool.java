package com.taltavik.gamemanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A bag of the given values, drawn one at a time in shuffled order (or in array order when not
 * shuffled); the bag refills when it is drawn empty.
 */
public class NumberPool<T> {

    private static final Random RANDOM = new Random();

    private final T[] values;
    private final boolean shuffle;
    private final ArrayList<T> bag = new ArrayList<T>();

    public NumberPool(T[] values) {
        this(values, true);
    }

    public NumberPool(T[] values, boolean shuffle) {
        this.values = values;
        this.shuffle = shuffle;
        reset();
    }

    /** Refills the bag with every value. */
    public void reset() {
        bag.clear();
        Collections.addAll(bag, values);
        if (shuffle) {
            Collections.shuffle(bag, RANDOM);
        }
    }

    /** Draws the next value. */
    public T getNext() {
        T value = peek();
        advance();
        return value;
    }

    /** The value the next draw returns, without drawing it. */
    public T peek() {
        if (bag.isEmpty()) {
            reset();
        }
        return bag.isEmpty() ? null : bag.get(0);
    }

    /** Draws the next value without returning it. */
    public void advance() {
        if (bag.isEmpty()) {
            reset();
        }
        if (!bag.isEmpty()) {
            bag.remove(0);
        }
    }

    /** All values of the pool, as given. */
    public T[] getAll() {
        return values;
    }
}
