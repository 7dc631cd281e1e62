package com.baidu.otasdk.plugin;

import android.util.Log;

import com.baidu.common.reflect.Refleter;

import java.lang.reflect.Field;

/**
 * Field access by reflection for the dex merge; failures are logged and never thrown.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * Reads the field name declared by cls from target (null for a static field); null when the
     * field is missing or cannot be read.
     */
    public static Object getField(Object target, Class<?> cls, String name) {
        try {
            return Refleter.readField(cls, target, name);
        } catch (Exception e) {
            Log.e("saturn_ota", "getField " + name + ":" + e.toString());
            return null;
        }
    }

    /**
     * Writes value into the field name declared by cls on target (null for a static field).
     */
    public static void setField(Object target, Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            Log.e("saturn_ota", "setField " + name + ":" + e.toString());
        }
    }
}
