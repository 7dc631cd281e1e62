package app.tiny.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Small reflection helpers; each lookup throws when the class, method or field is absent.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    public static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * A public or declared method of clazz or of one of its superclasses, made accessible.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Looks in the superclass next.
            }
        }
        return clazz.getMethod(name, parameterTypes);
    }

    /**
     * The value of field name of target (null for a static field), declared by clazz or one of
     * its superclasses.
     */
    public static Object getFieldValue(Class<?> clazz, Object target, String name)
            throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // Looks in the superclass next.
            }
        }
        throw new NoSuchFieldException(name);
    }
}
