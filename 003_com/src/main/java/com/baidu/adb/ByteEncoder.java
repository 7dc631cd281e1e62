package com.baidu.adb;

/**
 * Encodes the ADB public key for the daemon (Base64).
 */
public interface ByteEncoder {
    String encode(byte[] data);
}
