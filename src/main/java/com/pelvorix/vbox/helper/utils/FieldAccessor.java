package com.pelvorix.vbox.helper.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helper. on(object) wraps an object; get and set reach its fields, call its methods,
 * each looked up by name in its class and the superclasses, private ones included. A failed lookup
 * or access throws IllegalStateException.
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
     * The wrapped object, e.g. a call's result.
     */
    public Object get() {
        return object;
    }

    public Object get(String name) {
        try {
            return field(name).get(object);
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
     * Calls the first method of that name whose parameters take the arguments; its result comes
     * wrapped.
     */
    public FieldAccessor call(String name, Object... args) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && takes(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return new FieldAccessor(method.invoke(object, args));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + name + " in " + object.getClass());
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

    private static boolean takes(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (args[i] != null && !box(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        return Character.class;
    }

    /**
     * The method's full signature, e.g. "public void android.app.Activity.finish()".
     */
    public static String describe(Method method) {
        return method.toGenericString();
    }
}
