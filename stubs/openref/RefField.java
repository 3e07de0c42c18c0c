package openref;

import java.lang.reflect.Field;

/**
 * Engine stand-in (reflection mirror): a handle on a field, looked up on first use by class name
 * and field name in the class and its superclasses. Pass null as the object for a static field. A
 * failed lookup or access throws IllegalStateException.
 */
public class RefField<T> {
    private final String className;
    private final String name;
    private Field field;

    public RefField(String className, String name) {
        this.className = className;
        this.name = name;
    }

    /**
     * The handle, or null where the running framework has no such field.
     */
    public static <T> RefField<T> ifPresent(String className, String name) {
        RefField<T> field = new RefField<>(className, name);
        try {
            field.find();
            return field;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T get(Object object) {
        try {
            return (T) find().get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + name, e);
        }
    }

    public void set(Object object, T value) {
        try {
            find().set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + name, e);
        }
    }

    private synchronized Field find() throws ReflectiveOperationException {
        for (Class<?> type = Class.forName(className); field == null && type != null; type = type.getSuperclass()) {
            try {
                field = type.getDeclaredField(name);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        if (field == null) {
            throw new NoSuchFieldException(className + "." + name);
        }
        return field;
    }
}
