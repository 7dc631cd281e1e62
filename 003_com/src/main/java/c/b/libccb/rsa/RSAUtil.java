package c.b.libccb.rsa;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the bridge between the SDK callers and the security app. A request is encrypted with
 * the private key and decrypted with the public key; a result goes the other way. Keys are
 * Base64 strings: the public key in X.509 form, the private key in PKCS#8 form. Data longer than
 * one RSA block is handled block by block.
 */
public final class RSAUtil {

    /**
     * System property holding the Base64 X.509 public key.
     */
    public static final String PROP_PUBLIC_KEY = "c.b.libccb.rsa.publicKey";

    /**
     * System property holding the Base64 PKCS#8 private key.
     */
    public static final String PROP_PRIVATE_KEY = "c.b.libccb.rsa.privateKey";

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /** PKCS#1 v1.5 padding takes 11 bytes of each block. */
    private static final int PADDING_SIZE = 11;

    private RSAUtil() {
    }

    /**
     * Returns the public key string of the bridge, or null when none is configured.
     */
    public static String getPublicKey() {
        return System.getProperty(PROP_PUBLIC_KEY);
    }

    /**
     * Returns the private key string of the bridge, or null when none is configured.
     */
    public static String getPrivateKey() {
        return System.getProperty(PROP_PRIVATE_KEY);
    }

    /**
     * Encrypts data with a Base64 PKCS#8 private key.
     */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, loadPrivateKey(privateKey), data);
    }

    /**
     * Decrypts data that was encrypted with the matching private key, using a Base64 X.509 public
     * key.
     */
    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, loadPublicKey(publicKey), data);
    }

    /**
     * Encrypts data with a Base64 X.509 public key.
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey), data);
    }

    /**
     * Decrypts data that was encrypted with the matching public key, using a Base64 PKCS#8 private
     * key.
     */
    public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, loadPrivateKey(privateKey), data);
    }

    private static Key loadPublicKey(String key) throws Exception {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("no RSA public key configured");
        }
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static Key loadPrivateKey(String key) throws Exception {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("no RSA private key configured");
        }
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /**
     * Runs the cipher over the data in blocks: a key of n bytes takes n - 11 bytes of plain text
     * per block and gives n bytes of cipher text per block.
     */
    private static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
        if (data == null) {
            throw new IllegalArgumentException("no data");
        }
        int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - PADDING_SIZE : keyBytes;
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            int len = Math.min(block, data.length - offset);
            out.write(cipher.doFinal(data, offset, len));
        }
        return out.toByteArray();
    }
}
