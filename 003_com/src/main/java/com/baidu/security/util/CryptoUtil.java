package com.baidu.security.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body cipher of the cloud requests: AES with a key derived from the app secret (its MD5), and
 * Base64 (no line breaks) for the bytes on the wire.
 */
public final class CryptoUtil {

    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private CryptoUtil() {
    }

    /**
     * Encrypts data; returns the Base64 text as bytes, or null when data is null or the cipher
     * fails.
     */
    public static byte[] encrypt(String secret, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(secret));
            return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            FileTools.logError(e);
            return null;
        }
    }

    /**
     * Decrypts Base64 text made by {@link #encrypt}; returns it as UTF-8 text, or null when it
     * cannot be decrypted.
     */
    public static String decrypt(String secret, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key(secret));
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            FileTools.logError(e);
            return null;
        }
    }

    private static SecretKeySpec key(String secret) throws Exception {
        byte[] raw = (secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8);
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(raw), "AES");
    }
}
