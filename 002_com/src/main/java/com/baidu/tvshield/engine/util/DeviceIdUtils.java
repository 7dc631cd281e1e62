/*
 * Produces a persistent device identifier and keeps it in DeviceIdStore twice: as plain text and
 * encrypted with SymmetricCipher in URL-safe, unwrapped Base64. getDeviceId prefers the encrypted
 * copy, then the plain copy, and builds a new id from generateUniqueId and getMobileId only when
 * neither exists. generateUniqueId mixes in a random UUID, so a newly built id differs each time,
 * and it stays stable only through the store.
 */
package com.baidu.tvshield.engine.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.sec.mobileid.MobileId;
import com.baidu.tvshield.x49.config.DeviceIdStore;
import com.baidu.tvshield.x49.config.DeviceStateChecker;

import java.security.MessageDigest;
import java.util.UUID;

public final class DeviceIdUtils {

    /**
     * 获取设备id
     */
    public static String getDeviceId(Context context) {
        try {
            DeviceIdStore store = new DeviceIdStore(context);
            String deviceId = store.getEncryptedId();
            // The encrypted copy is tried first, and if it decrypts, that plaintext wins even over
            // a different plain copy. A decode or decrypt failure goes to logError and control
            // moves on to the plain copy.
            if (!TextUtils.isEmpty(deviceId)) {
                try {
                    byte[] deviceBytes = Base64.decode(deviceId, Base64.NO_WRAP | Base64.URL_SAFE);
                    return new String(SymmetricCipher.decrypt("30212102dicudiab".getBytes(), deviceBytes, true), "UTF-8");
                } catch (Throwable t) {
                    CommonUtils.logError(t);
                }
            }
            deviceId = store.getPlainId();
            // A plain id without a usable encrypted copy is re-encrypted and stored, so later
            // calls take the first branch.
            if (!TextUtils.isEmpty(deviceId)) {
                store.setEncryptedId(new String(Base64.encode(SymmetricCipher.encrypt("30212102dicudiab".getBytes(), deviceId.getBytes("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE), "UTF-8"));
                return deviceId;
            }
            // The new id has the form uniqueId|reversed mobileId. For example, hash "AB12…" with
            // mobile id "123" gives "AB12…|321", and an empty mobile id becomes "0".
            final String uniqueId = generateUniqueId(context);
            String mobileId = getMobileId(context);
            if (TextUtils.isEmpty(mobileId)) {
                mobileId = "0";
            }
            deviceId = uniqueId + "|" + new StringBuffer(mobileId).reverse().toString();
            String val = new String(Base64.encode(SymmetricCipher.encrypt("30212102dicudiab".getBytes(), deviceId.getBytes("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE), "UTF-8");
            // Both copies are written so either lookup branch can recover this id on the next
            // call.
            store.setPlainId(deviceId);
            store.setEncryptedId(val);
            return deviceId;
        } catch (Throwable t2) {
            CommonUtils.logError(t2);
        }
        return "";
    }

    /**
     * 获取设备id
     * @param context Context对象
     * @return
     */
    public static String generateUniqueId(Context context) {
        // Because of the random UUID, each call returns a different 32-character uppercase MD5 hex
        // string even on the same device.
        try {
            String mobileId = getMobileId(context);
            String androidId = getAndroidId(context);
            String randomId = UUID.randomUUID().toString();
            String toMD5 = mobileId + androidId + randomId;
            String uniqueId = md5Hex(toMD5.getBytes(), true);
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = "";
            }
            return uniqueId;
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return "";
    }

    /**
     * 获取移动设备唯一id
     * @param context 上下文
     * @return 移动设备id
     */
    public static String getMobileId(final Context context) {
        // Returns the MobileId library's default device id only when DeviceStateChecker reports
        // both enabled and allowed; otherwise, or on failure, it returns an empty string.
        try {
            DeviceStateChecker MState = new DeviceStateChecker(context);
            if (!MState.isEnabled()) {
                return "";
            }
            if (!MState.isAllowed()) {
                return "";
            }
            return MobileId.getDefaultDeviceId(context);
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return "";
    }

    /**
     * 获取AndroidId
     * @param context   上下文
     * @return AndroidId
     */
    public static String getAndroidId(final Context context) {
        // Reads Settings.Secure "android_id" and turns null into an empty string.
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }
        } catch (Throwable t1) {
            CommonUtils.logError(t1);
        }
        return deviceId;
    }

    /**
     * 计算MD5并转成hex
     * @param input 输入byte数据
     * @param upper 是否转成大写
     * @return hex字符串
     */
    public static String md5Hex(final byte[] input, boolean upper) {
        // Returns null, not an empty string, if MD5 is unavailable; generateUniqueId maps that to
        // empty.
        try {
            MessageDigest diggest = MessageDigest.getInstance("MD5");
            diggest.reset();
            diggest.update(input);
            final byte[] digest = diggest.digest();
            return bytesToHex(digest, "", upper);
        } catch (Throwable t2) {
            CommonUtils.logError(t2);
        }
        return null;
    }

    /**
     * bytes转成hex
     * @param input 输入字节数组
     * @param spilt 输出每个字节间用哪个符号隔开
     * @param upper 是否转成大写
     * @return 字节转成hex之后的字符串
     */
    public static String bytesToHex(byte[] input, String spilt, boolean upper) {
        // Each byte is masked with 0xff to avoid sign extension and padded to two digits, so -1
        // becomes "ff" and 5 becomes "05". spilt follows every byte, including the last, so {1,2}
        // with ":" gives "01:02:".
        StringBuilder sb = new StringBuilder();
        try {
            for (Byte b : input) {
                String hex = Integer.toHexString(b & 0xff);
                if (upper) {
                    hex = hex.toUpperCase();
                }
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
                sb.append(spilt);
            }
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return sb.toString();
    }
}
