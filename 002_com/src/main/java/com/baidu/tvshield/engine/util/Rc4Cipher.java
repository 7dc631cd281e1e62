/*
 * Implements RC4 with an extra XOR of every output byte by 0x2A. Both XORs undo themselves, so
 * encrypt and decrypt call the same crypt routine, and applying it twice with one key restores the
 * input.
 */
package com.baidu.tvshield.engine.util;

/**
 * RC4加密解密工具类
 *
 */

public class Rc4Cipher {

    /**
     * RC4加密，输出结果再与0x2A异或
     * @param src
     * @param key
     * @return
     */
    public static byte[] encrypt(byte[] src, byte[] key) {

        if (null == src || null == key) {
            return null;
        }

        return crypt(src, key);
    }

    /**
     * RC4解密，与加密过程相同
     *
     * @param enc
     * @param key
     * @return
     */
    public static byte[] decrypt(byte[] enc, byte[] key) {

        if (null == enc || null == key) {
            return null;
        }

        return crypt(enc, key);
    }


    /**
     * Key scheduling starts from the identity permutation 0..255 and swaps s[i] with s[t], where t
     * accumulates key bytes cycled by k. An empty key returns null.
     */
    private static byte[] createKeyState(byte[] key) {

        int s[] = new int[256];
        byte stateBytes[] = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        if (null == key || key.length == 0) {
            return null;
        }

        for (int i = 0, t = 0, k = 0; i < 256; i++) {
            t = (t + (key[k] & 0xFF) + s[i]) & 0xFF;
            int v = s[i];
            s[i] = s[t];
            s[t] = v;
            k = (k + 1) % key.length;
        }

        for (int i = 0; i < 256; i++) {
            stateBytes[i] = (byte) s[i];
        }

        return stateBytes;
    }

    private static byte[] crypt(byte[] src, byte[] key) {

        // A fresh state is built on every call, so each message starts the keystream from its
        // beginning; the output length equals the input length.
        byte[] stageKey = createKeyState(key);
        byte[] outMsg = new byte[src.length];

        // xor to data
        int x = 0;
        int y = 0;
        int t;

        for (int k = 0; k < (src.length); k++) {
            x = (x + 1) & 0xff;
            y = ((stageKey[x] & 0xff) + y) & 0xff;

            byte tmp;
            tmp = stageKey[x];
            stageKey[x] = stageKey[y];
            stageKey[y] = tmp;

            // The keystream byte is chosen by the sum of the swapped pair; for example, state
            // values 3 and 250 give t = 253. The XOR with 0x2A comes after the keystream XOR.
            t = ((stageKey[x] & 0xff) + (stageKey[y] & 0xff)) & 0xff;
            outMsg[k] = (byte) (src[k] ^ stageKey[t]);
            outMsg[k] ^= 0x2A;
        }

        return outMsg;
    }


}
