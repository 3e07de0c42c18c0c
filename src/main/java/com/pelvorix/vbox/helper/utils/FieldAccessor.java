package com.pelvorix.vbox.helper.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helper: on(object) reads and writes the object's fields and calls its methods, hidden
 * ones and those of its superclasses too. A field or method that can't be found or used throws
 * IllegalStateException.
 */
public class FieldAccessor {
    private final Object object;

    private FieldAccessor(Object object) {
        this.object = object;
    }

    public static FieldAccessor on(Object object) {
        return new FieldAccessor(object);
    }

    /**
     * The method's full signature, e.g. "public void android.app.Activity.finish()".
     */
    public static String describe(Method method) {
        return method.toGenericString();
    }

    /**
     * The object itself.
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        try {
            return (T) field(name).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    public FieldAccessor set(String name, Object value) {
        try {
            field(name).set(object, value);
            return this;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /**
     * Calls the method with that name and number of arguments; the accessor is on its result.
     */
    public FieldAccessor call(String name, Object... args) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return on(method.invoke(object, args));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + name);
    }

    private Field field(String name) throws NoSuchFieldException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
