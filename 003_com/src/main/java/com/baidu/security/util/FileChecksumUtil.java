package com.baidu.security.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File checksum: the SHA-1 of the whole file, in lowercase hex.
 */
public final class FileChecksumUtil {

    private FileChecksumUtil() {
    }

    /**
     * Returns the SHA-1 of the file, or null when it cannot be read.
     */
    public static String checksum(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return Md5Util.hexEncode(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            FileTools.logError(e);
            return null;
        } finally {
            FileTools.closeQuietly(in);
        }
    }
}
