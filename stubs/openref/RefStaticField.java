package openref;

/**
 * Engine stand-in (reflection mirror): a handle on a static field, see RefField.
 */
public class RefStaticField<T> {
    private final RefField<T> field;

    public RefStaticField(String className, String name) {
        field = new RefField<>(className, name);
    }

    public T get() {
        return field.get(null);
    }

    public void set(T value) {
        field.set(null, value);
    }
}
