/*
 * Makes plugin code visible to the host class loader by rewriting that loader's internal dex
 * element array through reflection. The host's and the plugin's arrays are read from each loader's
 * pathList field. They are joined into a new array, host elements first and plugin elements after,
 * and the result is written back into the host's pathList.
 */
package com.baidu.otasdk.plugin;

import android.util.Log;

import java.lang.reflect.Array;

public final class DexElementsMerger {
    // Appends the plugin loader's dex elements to the host loader's path list.
    public static void mergeDexElements(ClassLoader hostLoader, ClassLoader pluginLoader) {
        Object hostElements = getDexElements(getPathList(hostLoader));
        Object pluginElements = getDexElements(getPathList(pluginLoader));
        // The arguments go tail then head, so the host's elements stay in front. Lookups that walk
        // the array in order still find host classes before plugin ones.
        Object mergedElements = concatArrays(pluginElements, hostElements);
        Object pathList = getPathList(hostLoader);
        if (pathList == null) {
            Log.e("saturn_ota", "pathList is null");
        } else {
            ReflectUtil.setField(pathList, pathList.getClass(), "dexElements", mergedElements);
        }
    }

    private static Object getDexElements(Object pathList) {
        return ReflectUtil.getField(pathList, pathList.getClass(), "dexElements");
    }

    private static Object getPathList(Object loader) {
        try {
            Class<?> baseDexClassLoader = Class.forName("dalvik.system.BaseDexClassLoader");
            return ReflectUtil.getField(loader, baseDexClassLoader, "pathList");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Returns a new array holding the elements of head followed by those of tail.
    private static Object concatArrays(Object tail, Object head) {
        // The new array takes the tail's element type, so it can be stored back into dexElements.
        Class<?> componentType = tail.getClass().getComponentType();
        int tailLength = Array.getLength(tail);
        int headLength = Array.getLength(head);
        Object merged = Array.newInstance(componentType, tailLength + headLength);

        int i;
        for(i = 0; i < headLength; ++i) {
            Array.set(merged, i, Array.get(head, i));
        }

        for(i = 0; i < tailLength; ++i) {
            Array.set(merged, i + headLength, Array.get(tail, i));
        }

        return merged;
    }
}
