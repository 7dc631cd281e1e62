/*
 * Stand-in for the maker's mobile statistics SDK (see MtjConfig).
 */
package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Device identity of the statistics SDK. */
public class CooperService {

    /**
     * The device's id for statistics: an upper-case MD5 of ANDROID_ID, or "" when it cannot be made.
     */
    public String getCUID(Context context, boolean encrypted) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
