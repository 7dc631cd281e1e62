/*
 * Finds the signing certificates of an APK file by calling the platform's hidden PackageParser
 * through reflection and returns a lowercase hex SHA-1 identifying them. One signature gives its
 * own hash; several are hashed one by one, the hex strings sorted and joined, and the join hashed
 * again. The whole lookup runs under a lock on the class, so only one parse runs at a time, and
 * any reflection failure ends in null.
 */
package com.baidu.libavp.utils;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SHA1Util {
    /**
     * Lowercase digits, so every hash produced here is lowercase hex.
     */
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    private SHA1Util() {
    }

    /**
     * Returns null, not an exception, when the SHA1 algorithm is unavailable.
     */
    private static String computeSha1(byte[] byteArray) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        md.update(byteArray);
        return byteArrayToHexString(md.digest());
    }

    /**
     * Two digits per byte with no separator, for example bytes 0x0f and 0xa0 give "0fa0"; an empty
     * array gives "".
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            buffer.append(byteToHex(byteArray[i]));
        }
        return buffer.toString();
    }

    /**
     * Returns null when reflection fails or parsing yields no package, "" when the package has no
     * signatures, and otherwise a 40-character hex digest.
     */
    public static String getSigSHA1(String apkPath) {

        synchronized (SHA1Util.class) {
            try {
                Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");

                Constructor<?> packageParserConstructor = null;
                Constructor<?> packageParserConstructorFile = null;
                try {
                    // Prefer the constructor taking a path string; if it is missing, use the
                    // no-argument one, and if that is missing too the exception reaches the outer
                    // catch and null is returned.
                    packageParserConstructor = packageParserClass.getConstructor(String.class);
                } catch (NoSuchMethodException e) {
                    packageParserConstructorFile = packageParserClass.getConstructor();
                }
                if (packageParserConstructor != null || packageParserConstructorFile != null) {
                    Object[] packageParserArgs = new Object[]{apkPath};
                    Object packageParser = null;
                    if (packageParserConstructor == null && packageParserConstructorFile != null) {
                        packageParser = packageParserConstructorFile.newInstance();
                    } else if (packageParserConstructor != null) {
                        packageParser = packageParserConstructor
                                .newInstance(packageParserArgs);
                    }
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    displayMetrics.setToDefaults();
                    final File apk = new File(apkPath);

                    Method parsePackageMethod = null;
                    Method parsePackageMethodFile = null;

                    try {
                        // Try the four-argument parsePackage (File, String, DisplayMetrics, int)
                        // first and fall back to the two-argument (File, int) form; the arguments
                        // built below must match whichever one was found.
                        parsePackageMethod = packageParserClass.getDeclaredMethod(
                                "parsePackage", new Class<?>[]{
                                        File.class, String.class,
                                        DisplayMetrics.class, int.class});

                    } catch (NoSuchMethodException e) {
                        parsePackageMethodFile = packageParserClass.getDeclaredMethod(
                                "parsePackage", new Class<?>[]{
                                        File.class, int.class});

                    }

                    Object pkg = null;
                    if (null == parsePackageMethod && null != parsePackageMethodFile) {
                        pkg = parsePackageMethodFile.invoke(packageParser, apk,
                                PackageManager.GET_SIGNATURES);
                    } else {
                        Object[] packageParserArgs2 = new Object[]{
                                new File(apkPath), apkPath, displayMetrics,
                                PackageManager.GET_SIGNATURES};
                        if (null != parsePackageMethod) {
                            pkg = parsePackageMethod
                                    .invoke(packageParser, packageParserArgs2);
                        }
                    }

                    if (pkg == null) {
                        return null;
                    }

                    // collectCertificates is looked up with the runtime class of the parsed
                    // package and must run before mSignatures is read, since the signatures are
                    // requested through the GET_SIGNATURES flag.
                    Method collectCertificatesMethod = packageParserClass
                            .getDeclaredMethod("collectCertificates", new Class<?>[]{
                                    pkg.getClass(), int.class});

                    collectCertificatesMethod.invoke(packageParser, pkg, PackageManager.GET_SIGNATURES);

                    Field packageInfoField = pkg.getClass().getDeclaredField(
                            "mSignatures");
                    Signature[] info = (Signature[]) packageInfoField.get(pkg);
                    //获取所有签名的sha1
                    List<String> sha1List = new ArrayList<String>();
                    if (info != null) {
                        for (int i = 0; i < info.length; i++) {
                            sha1List.add(computeSha1(info[i].toByteArray()));
                        }
                    }

                    String sha1 = "";
                    int size = sha1List.size();
                    if (size <= 0) {
                        return sha1;
                    } else if (size == 1) {
                        return sha1List.get(0);
                    }
                    // Sorting makes the result independent of certificate order: hashes "b1…" and
                    // "a2…" always join as "a2…b1…" before the final SHA-1.
                    Collections.sort(sha1List);
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < sha1List.size(); i++) {
                        builder.append(sha1List.get(i));
                    }
                    // The joined string is plain ASCII hex, so the default charset used by
                    // getBytes yields the same bytes.
                    return computeSha1(builder.toString().getBytes());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * 转换byte到16进制
     *
     * @param b 要转换的byte
     * @return 16进制格式
     */
    private static String byteToHex(byte b) {
        // Java bytes are signed, so negative values are shifted into 0..255: -1 becomes 255,
        // giving m=15 and n=15, so "ff"; 10 gives m=0 and n=10, so "0a".
        int ret = b;
        if (ret < 0) {
            ret += 256;
        }
        int m = ret / 16;
        int n = ret % 16;
        return HEX_DIGITS[m] + HEX_DIGITS[n];
    }
}
