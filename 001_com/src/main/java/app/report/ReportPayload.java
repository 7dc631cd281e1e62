package app.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.tiny.util.boot.Bootstrap;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * What goes around an upload: the cache label of this process, the upload query and the AES
 * sealing of the content (Base64 of a random 16-byte IV followed by the AES/CBC ciphertext).
 */
public final class ReportPayload {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private ReportPayload() {
    }

    /**
     * The label that keeps this process's report cache apart from the other processes': the
     * process name ("" when unknown).
     */
    public static String deviceInfo(Context context) {
        Bootstrap.init(context);
        return Bootstrap.getProcessName();
    }

    /**
     * The upload query, e.g. "?pid=tvsafe&ver=1.0&ch=demo&cmdid=3387"; null arguments become
     * empty values and a negative cmdid leaves cmdid out.
     */
    public static String buildUrl(String productId, String version, String channel, int cmdid) {
        String query = "?pid=" + (productId == null ? "" : productId)
                + "&ver=" + (version == null ? "" : version)
                + "&ch=" + (channel == null ? "" : channel);
        if (cmdid >= 0) {
            query += "&cmdid=" + cmdid;
        }
        return query;
    }

    /**
     * Seals content with key; "" when content or key is empty or sealing fails.
     */
    public static String encrypt(String content, byte[] key) {
        if (TextUtils.isEmpty(content) || key == null || key.length == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] output = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(sealed, 0, output, iv.length, sealed.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.log(6, "encrypt:" + e);
            return "";
        }
    }

    /**
     * Opens a record that encrypt sealed with the same key (used for the report cache); "" when it
     * cannot be opened.
     */
    public static String decrypt(String record, byte[] key) {
        if (TextUtils.isEmpty(record) || key == null || key.length == 0) {
            return "";
        }
        try {
            byte[] input = Base64.decode(record, Base64.NO_WRAP);
            if (input.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(input, 0, 16));
            byte[] plain = cipher.doFinal(input, 16, input.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.log(6, "decrypt:" + e);
            return "";
        }
    }
}
