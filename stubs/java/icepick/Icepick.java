// Stand-in for Icepick's icepick.Icepick (no registry serves the library).
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Saves a target's state fields into the instance state Bundle and restores them, through the
 * Target$$Icepick injector of the target's class or its nearest superclass that has one (found by
 * reflection). A class without an injector has its @State fields saved and restored by reflection
 * instead.
 */
public final class Icepick {

    private static final String SUFFIX = "$$Icepick";

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target.getClass());
        if (injector != null) {
            injector.save(target, state);
        } else {
            // With no injector found, this stub saves the @State fields by reflection, unlike
            // Icepick, which falls back to an injector that saves nothing.
            saveFields(target, state);
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state == null) {
            return;
        }
        Injector.Object<T> injector = injectorFor(target.getClass());
        if (injector != null) {
            injector.restore(target, state);
        } else {
            // With no injector found, this stub restores the @State fields by reflection, unlike
            // Icepick, which falls back to an injector that restores nothing.
            restoreFields(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injectorFor(Class<?> cls) {
        // This stub tries Class.forName for every class up to Object, unlike Icepick, which stops
        // at classes whose names start with "android." or "java.".
        for (Class<?> c = cls; c != null && c != java.lang.Object.class; c = c.getSuperclass()) {
            try {
                Class<?> injectorClass = Class.forName(c.getName() + SUFFIX, true, c.getClassLoader());
                return (Injector.Object<T>) injectorClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // No injector for this class; try its superclass.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create " + c.getName() + SUFFIX, e);
            }
        }
        return null;
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + SUFFIX + "." + field.getName();
    }

    private static void saveFields(java.lang.Object target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null && c != java.lang.Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(State.class) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    java.lang.Object value = field.get(target);
                    if (value instanceof Parcelable) {
                        state.putParcelable(key(field), (Parcelable) value);
                    } else if (value == null || value instanceof Serializable) {
                        state.putSerializable(key(field), (Serializable) value);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unable to save " + field, e);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void restoreFields(java.lang.Object target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null && c != java.lang.Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(State.class) || Modifier.isStatic(field.getModifiers())
                        || !state.containsKey(key(field))) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, state.get(key(field)));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unable to restore " + field, e);
                }
            }
        }
    }
}
