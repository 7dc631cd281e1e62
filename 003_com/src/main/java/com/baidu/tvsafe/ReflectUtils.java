package com.baidu.tvsafe;

import com.baidu.common.log.BDLog;

import java.lang.reflect.Method;

/**
 * Reflection helpers for reaching plug-in classes. A missing class is a ClassNotFoundException;
 * a missing method is logged and given as null.
 */
final class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Loads className through classLoader; a null loader (plug-in not installed) counts as not
     * found.
     */
    static Class<?> getClassByClassloader(ClassLoader classLoader, String className) throws ClassNotFoundException {
        if (classLoader == null) {
            throw new ClassNotFoundException(className + " (no class loader)");
        }
        return classLoader.loadClass(className);
    }

    /**
     * The public or declared method, made accessible, or null when cls has none of that name and
     * parameters.
     */
    static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        Method method;
        try {
            method = cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            try {
                method = cls.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e2) {
                BDLog.w(TAG, "no method " + cls.getName() + "." + name);
                return null;
            }
        }
        method.setAccessible(true);
        return method;
    }
}
