package com.baidu.roosdk.utils;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 扫描指定的应用下已定义的类
 */
public class ClassScanner {
    /**
     * Returns every class in the app's own dex whose qualified name contains deviceType, in dex
     * order. The set is empty if the dex cannot be opened, and names that fail to load are
     * skipped.
     */
    public static Set<Class<?>> findClasses(Context context, String deviceType) {
        Set<Class<?>> classes = new LinkedHashSet<>();

        DexFile df = null;

        try {
            df = new DexFile(context.getPackageResourcePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (df != null) {
            Enumeration<String> enumeration = df.entries();

            while (enumeration.hasMoreElements()) {
                String className = "" + enumeration.nextElement();

                if (className.contains(deviceType)) {
                    try {
                        classes.add(Class.forName(className));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return classes;
    }
}
