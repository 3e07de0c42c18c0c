package openref;

/**
 * Engine stand-in (reflection mirror): a handle on a static method, see RefMethod.
 */
public class RefStaticMethod<T> {
    private final RefMethod<T> method;

    public RefStaticMethod(String className, String name) {
        method = new RefMethod<>(className, name);
    }

    public T call(Object... args) {
        return method.call(null, args);
    }
}
