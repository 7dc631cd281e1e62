package com.baidu.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for optional classes that may be absent at run time; each throws when the
 * class, method or field is missing.
 */
public final class Refleter {

    private Refleter() {
    }

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Finds a public or declared method, made accessible.
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method;
        try {
            method = cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            method = cls.getDeclaredMethod(name, parameterTypes);
        }
        method.setAccessible(true);
        return method;
    }

    /**
     * Reads a declared field of cls from target, or a static field when target is null.
     */
    public static Object readField(Class<?> cls, Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
