package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads a library's private members for the merged-callback cases that copy the library's own
 * code and have no public way to them.
 */
public final class PrivateAccess {

    private PrivateAccess() {
    }

    /**
     * The value of the field named field, declared on o's class or a superclass. When o is a Class,
     * the static field of that class is read.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String field) {
        try {
            Field f = find(typeOf(o), field);
            return (T) f.get(receiverOf(o));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the field named field, declared on o's class or a superclass, to value. */
    public static void set(Object o, String field, Object value) {
        try {
            find(typeOf(o), field).set(receiverOf(o), value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the method named method, declared on o's class or a superclass, that takes args.length
     * parameters; when o is a Class, the static method of that class. A checked exception the
     * method throws is rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(Object o, String method, Object... args) {
        for (Class<?> c = typeOf(o); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return (T) m.invoke(receiverOf(o), args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
        throw new IllegalStateException("No method " + method + " in " + typeOf(o).getName());
    }

    private static Class<?> typeOf(Object o) {
        return o instanceof Class ? (Class<?>) o : o.getClass();
    }

    private static Object receiverOf(Object o) {
        return o instanceof Class ? null : o;
    }

    private static Field find(Class<?> type, String field) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("No field " + field + " in " + type.getName());
    }
}
