package com.baidu.adb;

import com.tananaev.adblib.AdbBase64;

import java.security.KeyPair;

/**
 * The RSA key pair that authenticates this app to an ADB daemon, over adblib's AdbCrypto.
 */
public class AdbCrypto {

    final com.tananaev.adblib.AdbCrypto crypto;

    private AdbCrypto(com.tananaev.adblib.AdbCrypto crypto) {
        this.crypto = crypto;
    }

    /**
     * Wraps an existing key pair; the encoder turns the public key into the daemon's Base64 form.
     */
    public static AdbCrypto create(final ByteEncoder encoder, KeyPair keyPair) {
        return new AdbCrypto(com.tananaev.adblib.AdbCrypto.loadAdbKeyPair(new AdbBase64() {
            @Override
            public String encodeToString(byte[] data) {
                return encoder.encode(data);
            }
        }, keyPair));
    }
}
