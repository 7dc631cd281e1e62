/*
 * Holds the Base64 ciphertext that CommonUtils.decryptConfig decrypts.
 */
package com.baidu.tvshield.engine.util;

/**
 * 编码配置信息
 */
public class EncodedConfig {

    public final static String encodedData = "xVsfWSXp06cxOayEmNhuFgDKJQWgnkJ/sGR5v67Jk4UDdCnILlaY/M7p8L1V9Iur";
}
