/*
 * Recursively collects the absolute paths of files whose path ends in ".apk", searching a single
 * file or a directory tree depth first.
 */
package com.lorlebex.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkFinder {

    public static List<String> findApkFiles(File file) {
        List<String> paths = new ArrayList<String>();
        if (file.isFile() && file.getPath().endsWith(".apk")) {
            paths.add(file.getAbsolutePath());
            return paths;
        }
        // For a file that is not an .apk, listFiles returns null, so the result is an empty list.
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    paths.addAll(findApkFiles(f));
                }
                if (f.isFile() && f.getPath().endsWith(".apk")) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }

        return paths;
    }
}
