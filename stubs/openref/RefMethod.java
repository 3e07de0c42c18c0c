package openref;

import java.lang.reflect.Method;

/**
 * Engine stand-in (the engine's reflection mirror of hidden framework classes): a handle on a
 * method that is looked up on first use by class name, method name and argument count, searching
 * the class and its superclasses. A failed lookup or call throws IllegalStateException.
 */
public class RefMethod<T> {
    private final String className;
    private final String name;
    private Method method;

    public RefMethod(String className, String name) {
        this.className = className;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) find(args.length).invoke(receiver, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + name, e);
        }
    }

    private synchronized Method find(int argCount) throws ReflectiveOperationException {
        for (Class<?> type = Class.forName(className); method == null && type != null; type = type.getSuperclass()) {
            for (Method candidate : type.getDeclaredMethods()) {
                if (candidate.getName().equals(name) && candidate.getParameterTypes().length == argCount) {
                    candidate.setAccessible(true);
                    method = candidate;
                    break;
                }
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(className + "." + name);
        }
        return method;
    }
}
