package com.baidu.sec.mobileid.util;

import java.lang.reflect.Method;

/**
 * Reflection calls that give null instead of throwing.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * The public or declared method of cls (or of a superclass), made accessible; null when there
     * is none.
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>... types) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (Throwable e) {
                // not declared here: try the superclass
            }
        }
        try {
            return cls.getMethod(name, types);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls method on target (null for a static method) with args; null when method is null or
     * the call fails (missing method, wrong arguments, the method throws).
     */
    public static Object invoke(Method method, Object target, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
