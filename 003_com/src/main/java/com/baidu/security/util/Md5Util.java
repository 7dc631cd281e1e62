/*
 * MD5 hashing of byte arrays, strings, files and streams, returned as lowercase hex. Two encoders
 * give the same 32-character form. bytesToHex looks up each byte through byteToHex, and hexEncode
 * masks nibbles against a char table. Null or empty input and any exception return null instead of
 * throwing.
 */
package com.baidu.security.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Util {

    /**
     * Hex digit strings indexed by values 0 to 15, read by byteToHex.
     */
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
            "e", "f" };

    private static String byteToHex(final byte b) {
        // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. For example, -85 becomes
        // 171, which splits into 10 and 11 and gives "ab".
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String md5Digest(byte[] btInput) {

        String md5Str = null;
        // Null or zero-length input returns null before any hashing.
        if ((btInput == null) || (btInput.length <= 0)) {
            return null;
        }

        // 获得MD5摘要算法的 MessageDigest对象
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            md5Str = bytesToHex(md);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5Str;
    }

    public static String hexEncode(byte[] data) {
        final char[] ENCODE_TABLE = "0123456789abcdef".toCharArray();
        char[] out = new char[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            int v = data[i];
            // The shift and mask take the high nibble whatever the sign extension, so -85 gives 10
            // and then 11 and yields "ab", the same as bytesToHex.
            v = (v >>> 4) & 0xf;
            out[2 * i] = ENCODE_TABLE[v];

            v = data[i] & 0xf;
            out[2 * i + 1] = ENCODE_TABLE[v];
        }

        return new String(out);
    }

    public static String bytesToHex(byte[] bt) {
        StringBuffer retVal = new StringBuffer();
        for (int i = 0; i < bt.length; i++) {
            retVal.append(byteToHex(bt[i]));
        }
        return retVal.toString();
    }

    public static String md5String(String src) {
        // Null or "" returns null. The string is hashed from its bytes in the platform default
        // charset.
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        String target = null;

        try {
            // 生成实现指定摘要算法的 MessageDigest 对象。
            target = new String(src);
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 使用指定的字节数组更新摘要。
            md.update(target.getBytes());

            // 通过执行诸如填充之类的最终操作完成哈希计算。
            byte b[] = md.digest();

            // 将b转换为16进制
            target = bytesToHex(b);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    public static String md5File(File file) {
        String ret = null;
        // A null or missing file returns null. A read failure also returns null, after the finally
        // block closes the stream.
        if (null == file || !file.exists()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream fis = null;
        byte[] buffer = new byte[8192];
        int len = 0;

        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);

            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            ret = hexEncode(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Reads the stream to its end but does not close it, so the caller still owns it. Any
     * exception, including one from a null stream, returns null.
     */
    public static String md5Stream(InputStream stream) {
        MessageDigest digest = null;
        String ret = null;
        byte[] buffer = new byte[8192];
        int len = 0;

        try {
            digest = MessageDigest.getInstance("MD5");

            while ((len = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            ret = hexEncode(digest.digest());

        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

}
