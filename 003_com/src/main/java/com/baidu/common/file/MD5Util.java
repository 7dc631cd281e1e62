/*
 * Computes MD5 digests as lowercase hex for strings, byte arrays, files and streams. It also
 * checks a file against an expected hex digest, ignoring case. Strings and arrays use a per-byte
 * table encoder, while files and streams use a char-array encoder. Both give two lowercase digits
 * per byte. Failures print a stack trace and return null, except the string variant, which returns
 * its input.
 */
package com.baidu.common.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public final class MD5Util {
    private MD5Util() {
    }

    private static final String[] mHexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Moves a negative byte into 0 to 255, then splits it into high and low nibble. For example,
     * (byte)-1 becomes 255, which is 15 and 15, giving "ff".
     */
    private static String byteToHex(byte b) {
        int ret = b;
        if (ret < 0)
            ret += 256;
        int m = ret / 16;
        int n = ret % 16;
        return mHexDigits[m] + mHexDigits[n];
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
            resultSb.append(byteToHex(b[i]));
        return resultSb.toString();
    }

    public static String bytesToString(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The 0xFF mask gives the unsigned value, and >>> 4 takes the high nibble. For
            // example, 0xA7 gives 'a' then '7'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4 & 0xf];
            hexChars[j * 2 + 1] = hexArray[v & 0xf];
        }
        return new String(hexChars);
    }

    /**
     * Returns false for an empty expected value, a missing file, or a digest that could not be
     * computed. Otherwise it returns true only when both strings match after lowercasing in
     * Locale.ROOT.
     */
    public static boolean checkFileMd5(String md5Yun, File file) {
        if (TextUtils.isEmpty(md5Yun)) {
            return false;
        }
        String sigleFileMd5 = null;
        if (!file.exists()) {
            return false;
        }
        sigleFileMd5 = getMD5(file);
        if (TextUtils.isEmpty(sigleFileMd5)) {
            return false;
        }
        if (md5Yun.toLowerCase(Locale.ROOT).compareTo(sigleFileMd5.toLowerCase(Locale.ROOT)) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes; if hashing fails,
     * the input itself is returned.
     */
    public static String getMD5(String val) {
        // A null or empty string returns null.
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        String ret = val;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            md5.update(val.getBytes());
            ret = byteArrayToHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A null or empty array returns null, and here a hashing failure also returns null.
     */
    public static String getMD5(byte[] data) {
        if (data == null || data.length <= 0)
            return null;
        String ret = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            ret = byteArrayToHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Hashes in 8192-byte chunks so the file is never held whole, and the stream is closed in
     * finally on every path.
     */
    public static String getMD5(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            return bytesToString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            QuietlyClose.close(fis);
        }
    }

    /**
     * Reads the caller's stream to its end but does not close it. A null stream throws inside the
     * try and yields null.
     */
    public static String getMD5(InputStream fis) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            return bytesToString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
