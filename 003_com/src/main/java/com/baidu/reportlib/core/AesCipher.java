/*
 * AES/CBC/PKCS7Padding helper. encrypt writes a random 16-byte IV followed by the ciphertext and
 * Base64-encodes the result without line breaks. decrypt expects the same layout as raw bytes,
 * already Base64-decoded. Both return "" on empty input or on any exception, including a key
 * length AES rejects.
 */
package com.baidu.reportlib.core;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public static String encrypt(String raw, byte[] key) {
        if (!TextUtils.isEmpty(raw) && key != null && key.length != 0) {
            try {
                // A fresh IV each call makes equal plaintexts encrypt to different strings.
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] enc = cipher.doFinal(raw.getBytes("UTF-8"));
                byte[] output = new byte[enc.length + iv.length];

                System.arraycopy(iv, 0, output, 0, iv.length);
                System.arraycopy(enc, 0, output, iv.length, enc.length);

                return Base64.encodeToString(output, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public static String decrypt(byte[] jsonCipher, byte[] key) {
        // The key may be empty here; SecretKeySpec then throws and the catch returns "".
        if (jsonCipher != null && jsonCipher.length != 0 && key != null) {
            try {
                byte[] iv = new byte[16];
                // Input shorter than 16 bytes gives a negative array size, which is caught and
                // returns "".
                byte[] cipherBody = new byte[jsonCipher.length - 16];
                System.arraycopy(jsonCipher, 0, iv, 0, iv.length);
                System.arraycopy(jsonCipher, 16, cipherBody, 0, jsonCipher.length - 16);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] result = cipher.doFinal(cipherBody);

                return new String(result, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

}
