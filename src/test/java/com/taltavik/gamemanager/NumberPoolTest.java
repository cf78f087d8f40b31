package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class NumberPoolTest {

    /** Each run through the bag draws every value once; the bag refills when drawn empty, peek
     *  shows the next draw, an unshuffled pool keeps array order, and shuffled pools differ. */
    @Test
    public void bagDrawsEachValueOnceAndRefills() {
        Integer[] values = {1, 2, 3, 4, 5};
        NumberPool<Integer> pool = new NumberPool<>(values);
        for (int round = 0; round < 3; round++) {
            Set<Integer> drawn = new HashSet<>();
            for (int i = 0; i < values.length; i++) {
                Integer peeked = pool.peek();
                Integer next = pool.getNext();
                assertEquals(peeked, next);
                drawn.add(next);
            }
            assertEquals(5, drawn.size());
        }

        NumberPool<Integer> ordered = new NumberPool<>(values, false);
        ordered.getNext();
        ordered.advance();
        assertEquals(Integer.valueOf(3), ordered.getNext());
        ordered.reset();
        assertEquals(Integer.valueOf(1), ordered.getNext());

        Set<Integer> firsts = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            firsts.add(new NumberPool<>(values).getNext());
        }
        assertTrue(firsts.size() > 1);
    }
}
