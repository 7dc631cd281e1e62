package com.baidu.security.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded virus library into the engine directory. A ZIP archive gives its files; a
 * gzip file gives the one file it holds, named after the archive without ".gz"; any other file is
 * taken as it is.
 */
public final class ArchiveUtil {

    private static final String ENGINE_DIR = "avpSdkDir";

    private ArchiveUtil() {
    }

    /**
     * Returns the unpacked files, in archive order; the list is empty when the archive holds no
     * file.
     */
    public static List<File> extract(Context context, File archive) throws IOException {
        File dir = context.getDir(ENGINE_DIR, Context.MODE_PRIVATE);
        List<File> files = new ArrayList<>();
        int magic = readMagic(archive);
        if (magic == 0x504b) {
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
            try {
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    File out = new File(dir, new File(entry.getName()).getName());
                    copy(zin, out);
                    files.add(out);
                }
            } finally {
                FileTools.closeQuietly(zin);
            }
        } else if (magic == 0x1f8b) {
            String name = archive.getName();
            name = name.endsWith(".gz") ? name.substring(0, name.length() - 3) : name + ".lib";
            File out = new File(dir, name);
            InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(archive)));
            try {
                copy(in, out);
            } finally {
                FileTools.closeQuietly(in);
            }
            files.add(out);
        } else {
            files.add(archive);
        }
        return files;
    }

    private static int readMagic(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            int b0 = in.read();
            int b1 = in.read();
            return b0 < 0 || b1 < 0 ? -1 : (b0 << 8) | b1;
        } finally {
            FileTools.closeQuietly(in);
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            FileTools.closeQuietly(os);
        }
    }
}
