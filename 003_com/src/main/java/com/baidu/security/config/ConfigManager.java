package com.baidu.security.config;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request options shared by the server requests.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Encodes a device identifier (IMEI, IMSI) for a request: Base64 without line breaks, and
     * URL-encoded as well when it goes into a query string.
     *
     * @param value     the identifier; null or "" gives ""
     * @param urlEncode whether the result is put into a URL
     */
    public String encode(String value, boolean urlEncode) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        String encoded = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
        if (urlEncode) {
            try {
                encoded = URLEncoder.encode(encoded, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always present
            }
        }
        return encoded;
    }

    /**
     * Whether requests leave out the "pgm=1" parameter; they carry it.
     */
    public boolean omitPgm() {
        return false;
    }
}
