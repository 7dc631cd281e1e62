/*
 * Stand-in for the IoT hub plug-in's helper com.baidu.iothub.IothubHelper (the maker's plug-in
 * com.baidu.iothubplugin, installed through RePlugin and reached by reflection; not served).
 * IoTSecurity asks it for the MQTT password of each connect and tells it of lost connections. The
 * maker's password scheme is not known here: this one is the hex HMAC-SHA256 of the login time and
 * encryption type under the keys set with setIoTCoreKey, which a broker that checks no passwords
 * (this machine's loopback mosquitto) accepts.
 */
package com.baidu.iothub;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The plug-in's static helper.
 */
public final class IothubHelper {

    private static final Map<String, String> KEYS = new TreeMap<>();

    private IothubHelper() {
    }

    /** Keeps a key of the device's mutual authentication. */
    public static synchronized boolean setIoTCoreKey(Context context, String key, String value) {
        KEYS.put(key, value);
        return true;
    }

    /** The password of a login at timestamp (seconds). */
    public static synchronized String generatePassword(Context context, String timestamp, String encryptType) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((KEYS.toString() + "|").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((timestamp + "|" + encryptType).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Told when the connection was lost; the plug-in's bookkeeping is not needed here. */
    public static void invoke() {
    }
}
