/*
 * Wraps the symmetric and RC4 ciphers behind static entry points that return null instead of
 * throwing. Each method returns null for a null or empty key or data, delegates to SymmetricCipher
 * or Rc4Cipher, and passes any Throwable to CommonUtils.logError, so callers must check the result
 * for null rather than catch exceptions.
 */
package com.baidu.tvshield.engine.util;

/**
 * 加解密
 *
 */
public class CipherUtils {

    /**
     * Encrypts data with key through SymmetricCipher.encrypt, whose argument order is key first. A
     * non-empty result is logged and returned; a null or empty result falls through and is
     * returned unchanged.
     */
    public static byte[] aesCrypt(byte[] data, byte[] key) {
        byte[] aesBytes = null;
        try {
            if (null == key || key.length <= 0 ||
                    null == data || data.length <= 0) {
                return null;
            }
            aesBytes = SymmetricCipher.encrypt(key, data);
            if (null != aesBytes && aesBytes.length > 0) {
                AppLogger.log("aes in ja");
                return aesBytes;
            }

        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return aesBytes;
    }

    /**
     * Despite the name, this decrypts: it calls SymmetricCipher.decrypt with the flag set to true.
     * CommonUtils.decryptConfig uses it to read the stored config ciphertext.
     */
    public static byte[] desCrypt(byte[] data, byte[] key) {
        byte[] desBytes = null;
        try {
            if (null == key || key.length <= 0 || null == data || data.length <= 0) {
                return null;
            }
            desBytes = SymmetricCipher.decrypt(key, data, true);
            if (null != desBytes && desBytes.length > 0) {
                AppLogger.log("des in ja");
                return desBytes;
            }

        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return desBytes;
    }

    /**
     * Rc4Cipher runs the same transform in both directions, so rc4Decrypt and rc4Encrypt differ
     * only in which Rc4Cipher entry point they call.
     */
    public static byte[] rc4Decrypt(byte[] data, byte[] key) {
        byte[] rc4Bytes = null;
        try {
            if (null == key || key.length <= 0 ||
                    null == data || data.length <= 0) {
                return null;
            }

            rc4Bytes = Rc4Cipher.decrypt(data, key);
            if (null != rc4Bytes && rc4Bytes.length > 0) {
                return rc4Bytes;
            }

        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return rc4Bytes;
    }

    public static byte[] rc4Encrypt(byte[] data, byte[] key) {
        byte[] rc4Bytes = null;
        try {
            if (null == key || key.length <= 0 ||
                    null == data || data.length <= 0) {
                return null;
            }
            rc4Bytes = Rc4Cipher.encrypt(data, key);
            if (null != rc4Bytes && rc4Bytes.length > 0) {
                return rc4Bytes;
            }

        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return rc4Bytes;
    }
}
