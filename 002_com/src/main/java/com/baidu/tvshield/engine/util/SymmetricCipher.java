package com.baidu.tvshield.engine.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16, 24 or 32 byte key, in GCM mode: the output is a random 12-byte nonce followed by
 * the ciphertext and its 16-byte tag, and decrypt reads that same form.
 */
public final class SymmetricCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SymmetricCipher() {
    }

    /**
     * Encrypts data with key.
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] nonce = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
        return out;
    }

    /**
     * Decrypts what encrypt wrote with the same key. Data that does not authenticate (another
     * key, another form, tampering) throws when strict, else gives null.
     */
    public static byte[] decrypt(byte[] key, byte[] data, boolean strict) throws GeneralSecurityException {
        try {
            if (data == null || data.length < NONCE_LENGTH + TAG_BITS / 8) {
                throw new GeneralSecurityException("data too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
            return cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
        } catch (GeneralSecurityException e) {
            if (strict) {
                throw e;
            }
            return null;
        }
    }
}
