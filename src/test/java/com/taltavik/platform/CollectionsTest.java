package com.taltavik.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollectionsTest {

    /** remove(T) removes by value (an Integer element, not an index); removeAt(int) by index. */
    @Test
    public void removeByValueAndRemoveAtIndex() {
        ArrayList<Integer> list = new ArrayList<>(new Integer[]{5, 0, 7, 0});
        assertTrue(list.remove(Integer.valueOf(0)));
        assertArrayEquals(new Object[]{5, 7, 0}, list.toArray());
        assertFalse(list.remove(Integer.valueOf(9)));
        assertEquals(Integer.valueOf(5), list.removeAt(0));
        assertArrayEquals(new Object[]{7, 0}, list.toArray());
    }

    /** Keys and values come back in insertion order, through removal, re-insertion and the key
     *  iterator's remove; replacing a value keeps the key's place. */
    @Test
    public void linkedDictionaryKeepsInsertionOrder() {
        LinkedDictionaryKeyValue<String, Integer> d = new LinkedDictionaryKeyValue<>();
        String[] keys = {"zeta", "alpha", "mid", "beta", "omega"};
        for (int i = 0; i < keys.length; i++) {
            d.put(keys[i], i);
        }
        assertArrayEquals(keys, d.keys());
        d.put("alpha", 10);
        d.remove("mid");
        d.put("mid", 20);
        assertArrayEquals(new Object[]{"zeta", "alpha", "beta", "omega", "mid"}, d.keys());
        assertArrayEquals(new Object[]{0, 10, 3, 4, 20}, d.values());
        java.util.Iterator<String> it = d.keyIterator();
        while (it.hasNext()) {
            if (it.next().startsWith("o")) {
                it.remove();
            }
        }
        assertArrayEquals(new Object[]{"zeta", "alpha", "beta", "mid"}, d.keys());
    }
}
