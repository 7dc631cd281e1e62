package com.baidu.tvshield.trash.e;

import com.baidu.tvshield.trash.item.LargeFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists what a large folder holds, one LargeFileItem per child.
 */
public class SubFileLister {

    /**
     * Returns the children of the folder at path with their sizes (a folder counts what it holds);
     * empty when path is no readable folder.
     */
    public List<LargeFileItem> list(String path) {
        List<LargeFileItem> result = new ArrayList<LargeFileItem>();
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) {
            return result;
        }
        for (File child : children) {
            LargeFileItem item = new LargeFileItem();
            item.filePath = child.getPath();
            item.largeDirName = child.getName();
            item.isFolder = child.isDirectory();
            item.size = sizeOf(child);
            result.add(item);
        }
        return result;
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
