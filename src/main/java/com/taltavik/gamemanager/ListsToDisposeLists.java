package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * While {@link #addToDisposeList} is on, every engine list and table made is remembered;
 * disposeAll() empties them all and forgets them (a view calls it when it is torn down).
 */
public class ListsToDisposeLists {

    public static boolean addToDisposeList = false;

    private static final Set<Object> lists = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    /** Called by the engine's collections when they are made. */
    public static synchronized void add(Object list) {
        if (addToDisposeList) {
            lists.add(list);
        }
    }

    public static synchronized void disposeAll() {
        for (Object list : lists.toArray()) {
            if (list instanceof ArrayList) {
                ((ArrayList<?>) list).clear();
            } else if (list instanceof DictionaryKeyValue) {
                ((DictionaryKeyValue<?, ?>) list).clear();
            }
        }
        lists.clear();
    }
}
