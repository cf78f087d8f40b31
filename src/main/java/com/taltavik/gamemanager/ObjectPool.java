package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.lang.reflect.Constructor;

/**
 * Pools of reusable objects, one list of free instances per class. getObject returns null when
 * the pool of that class is drawn empty.
 */
public class ObjectPool {

    public DictionaryKeyValue<Class<?>, ArrayList<Object>> pools = new DictionaryKeyValue<Class<?>, ArrayList<Object>>();

    /** Makes {@code count} instances of the class with its no-argument constructor. */
    public void createPool(Class<?> type, int count) {
        ArrayList<Object> list = pools.get(type);
        if (list == null) {
            list = new ArrayList<Object>(count);
            pools.put(type, list);
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (int i = 0; i < count; i++) {
                list.add(constructor.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("ObjectPool: cannot create " + type.getName(), e);
        }
    }

    public Object getObject(Class<?> type) {
        ArrayList<Object> list = pools.get(type);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.removeAt(list.size() - 1);
    }

    public void returnObject(Object object) {
        ArrayList<Object> list = pools.get(object.getClass());
        if (list == null) {
            list = new ArrayList<Object>();
            pools.put(object.getClass(), list);
        }
        if (!list.contains(object)) {
            list.add(object);
        }
    }

    public void clear() {
        pools.clear();
    }
}
