package com.baidu.roosdk.utils;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 扫描指定的应用下已定义的类
 */
public class ClassScanner {
    /**
     * Returns every class in the app's own dex whose qualified name contains deviceType, in dex
     * order. The set is empty if the dex cannot be opened, and names that fail to load are
     * skipped. Where the app runs from class files instead of a dex (on a JVM), the classes of the
     * package named by deviceType are read from the class path.
     */
    public static Set<Class<?>> findClasses(Context context, String deviceType) {
        Set<Class<?>> classes = new LinkedHashSet<>();
        if (!"Dalvik".equals(System.getProperty("java.vm.name"))) {
            return findClassesOnClassPath(deviceType);
        }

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
                    } catch (ClassNotFoundException | LinkageError e) {
                        e.printStackTrace();
                    }
                }

            }
            try {
                df.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return classes;
    }

    /**
     * The classes whose qualified name contains packageName, from the class-path directory or jar
     * that holds this class.
     */
    private static Set<Class<?>> findClassesOnClassPath(String packageName) {
        Set<Class<?>> classes = new LinkedHashSet<>();
        String path = packageName.replace('.', '/');
        try {
            Enumeration<URL> roots = ClassScanner.class.getClassLoader().getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] files = new File(URLDecoder.decode(root.getFile(), "UTF-8")).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            addClass(classes, path + "/" + file.getName());
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
                            addClass(classes, name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classes;
    }

    private static void addClass(Set<Class<?>> classes, String resourceName) {
        if (resourceName.endsWith(".class")) {
            String className = resourceName.substring(0, resourceName.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className));
            } catch (ClassNotFoundException | LinkageError e) {
                e.printStackTrace();
            }
        }
    }
}
