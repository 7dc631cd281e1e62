/*
 * Saves a SharedPreferences.Editor with apply when the Editor interface exposes it, and otherwise
 * with the synchronous commit. The apply method is looked up once by reflection at class load.
 */
package com.baidu.security.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射提供apply方法，兼容旧版本
 *
 */
public class SharedPreferencesCompat {

    /**
     * Null when Editor has no public apply method, which makes applyOrCommit always commit.
     */
    private static final Method APPLY_METHOD = getApplyMethod();

    private static Method getApplyMethod() {
        try {
            Class<SharedPreferences.Editor> claz = SharedPreferences.Editor.class;
            return claz.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }
        return null;
    }

    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (APPLY_METHOD != null) {
            try {
                // If the reflective call throws, control falls through to commit, so the edits are
                // still written.
                APPLY_METHOD.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
                // fall through
            } catch (IllegalAccessException e) {
                // fall through
            }
        }
        editor.commit();
    }

}
