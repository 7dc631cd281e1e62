/*
 * Computes MD5 digests and renders bytes as lowercase hex through a lookup table. md5String hashes
 * a string's default-charset bytes into 32 hex digits, and md5Bytes returns the raw 16-byte
 * digest; both return null for empty input.
 */
package com.baidu.tvshield.engine.util;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * MD5 utils
 *
 */

public final class Md5Utils {

    private final static String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Maps a signed byte into 0..255 by adding 256 to negatives, then splits it into high and low
     * nibbles; for example -1 becomes 255, giving 15 and 15, then "ff".
     */
    private static String byteToHex(final byte b) {
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        final int d1 = n / 16;
        final int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * 转换字节数组为16进制字符串
     *
     * @param b
     * @return
     */
    public static String bytesToHex(final byte[] b) {
        final StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i]));
        }
        return resultSb.toString();
    }

    public static String md5String(String str) {

        // CommonUtils.buildSignature relies on this; null or empty input returns null rather than
        // the hash of an empty string.
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        String md5StringResult = null;
        try {
            String md5Input = new String(str);
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] md5Bytes = md.digest(md5Input.getBytes());
            md5StringResult = bytesToHex(md5Bytes);
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }

        return md5StringResult;
    }

    public static byte[] md5Bytes(byte[] src) {

        if (null == src || src.length <= 0) {
            return null;
        }
        byte[] md5Bytes = null;
        try {

            final MessageDigest md = MessageDigest.getInstance("MD5");
            md5Bytes = md.digest(src);

        } catch (Throwable t2) {
            CommonUtils.logError(t2);
        }
        return md5Bytes;
    }


}
