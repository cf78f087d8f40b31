package com.taltavik.gamemanager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references an object (or a class's statics) holds, so that what they point at can be
 * collected and lazily loaded again: every non-final reference field is set to null.
 */
public class Deallocator {

    /**
     * Instance fields of the object's class (and of its superclasses when
     * {@code includeSuperclasses}), except the fields named in {@code keep} (may be null).
     */
    public static void deallocate(Object target, String[] keep, boolean includeSuperclasses) {
        if (target == null) {
            return;
        }
        Class<?> type = target.getClass();
        do {
            clearFields(type, target, keep, false);
            type = type.getSuperclass();
        } while (includeSuperclasses && type != null && type != Object.class);
    }

    /**
     * Static fields of the class (and of its superclasses when {@code includeSuperclasses}),
     * except the fields named in {@code keep} (may be null).
     */
    public static void deallocateStatics(Class<?> type, String[] keep, boolean includeSuperclasses) {
        do {
            clearFields(type, null, keep, true);
            type = type.getSuperclass();
        } while (includeSuperclasses && type != null && type != Object.class);
    }

    private static void clearFields(Class<?> type, Object target, String[] keep, boolean statics) {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) != statics || Modifier.isFinal(modifiers)
                    || field.getType().isPrimitive() || field.isSynthetic() || isKept(field, keep)) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, null);
            } catch (RuntimeException | IllegalAccessException e) {
                // A field that cannot be reached keeps its value.
            }
        }
    }

    private static boolean isKept(Field field, String[] keep) {
        if (keep != null) {
            for (String name : keep) {
                if (field.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
