/*
 * Static helpers for the scanner. They read an API key from the manifest meta-data, build
 * ExifEntry items for requested identifier names, and produce uppercase MD5 hex. shiftForward and
 * shiftBack are inverse transforms that move lowercase letters and digits by two places, with
 * wraparound.
 */
package com.lorlebex.sdk.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lorlebex.sdk.StringUtils;
import com.lorlebex.sdk.model.ExifEntry;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class provides all static util function.
 */
public class ScanHelper extends StringUtils {
    protected static String readApiKey(Context context) {
        String apiKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // getString yields null when the key is absent; a missing metaData bundle throws
            // NullPointerException, which is caught below and leaves the initial empty value.
            apiKey = metaData.getString("com.lorlebex.ApiKey");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TL", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("TL", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return apiKey;
    }
    protected static List<ExifEntry> buildEntries(Context context, List<String> iccids) {
        List<ExifEntry>  exifEntries
                = new ArrayList<ExifEntry>();
        for(String id : iccids) {
            ExifEntry entry = null;

            // Only the name "device_id" is recognised; other names produce no entry, and entries
            // whose value is null or empty are dropped.
            switch (id) {
                case "device_id":
                    entry = new ExifEntry("di");
                    entry.setValue(shiftForward(context));
                    break;
            }
            if(entry != null && entry.getValue() != null && !entry.getValue().isEmpty())
                exifEntries.add(entry);
        }
        return exifEntries;
    }

    public static String md5Upper(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on different platforms.
            digest.update(s.getBytes());
            // BigInteger drops leading zeros, so the hex is left-padded to 32 digits; a digest
            // starting with byte 0x0a would otherwise lose its first '0'.
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(new BigInteger(1, messageDigest).toString(16));
            while (hexString.length() < 32) hexString.insert(0, "0");

            return hexString.toString().toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

        /**
         * The context is unused and the input is the fixed string "123456789", so the result is
         * always "345678901": each digit moves up two, and 8 and 9 wrap to 0 and 1.
         */
        public static String shiftForward(Context context) {
            String lowercase = "123456789".toLowerCase();
            StringBuffer sb = new StringBuffer();

            for (int i = 0, len = lowercase.length(); i < len; i++) {
                char c = lowercase.charAt(i);

                if (c >= 'a' && c <= 'z') {
                    // The letter shift wraps by 26, so 'y' plus 2 passes 'z' and becomes 'a'.
                    c += 2;

                    if (c > 'z') {
                        c -= 26;
                    }
                }

                if (c >= '0' && c <= '9') {
                    c += 2;

                    if (c > '9') {
                        c -= 10;
                    }
                }

                sb.append(c);
            }

            return sb.toString();
        }
        /**
         * Reverses shiftForward after lowercasing, so "345678901" returns to "123456789";
         * characters other than letters and digits pass through unchanged.
         */
        public static String shiftBack(String digest) {
            String lowercase = digest.toLowerCase();
            StringBuffer sb = new StringBuffer();

            for (int i = 0, len = lowercase.length(); i < len; i++) {
                char c = lowercase.charAt(i);

                if (c >= 'a' && c <= 'z') {
                    c -= 2;

                    if (c < 'a') {
                        c += 26;
                    }
                }

                // A letter stays a letter after its shift, so no character is shifted twice.
                if (c >= '0' && c <= '9') {
                    c -= 2;

                    if (c < '0') {
                        c += 10;
                    }
                }

                sb.append(c);
            }

            return sb.toString();
        }
}
