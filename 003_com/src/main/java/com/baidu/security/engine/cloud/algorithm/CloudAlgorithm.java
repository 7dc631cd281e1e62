package com.baidu.security.engine.cloud.algorithm;

/**
 * Key, cipher and signature algorithm of the cloud requests.
 */
public interface CloudAlgorithm {

    /**
     * Returns the five keys of a file: 0 file hash (magic MD5), 1 file checksum (SHA-1),
     * 2 package name, 3 package-name digest, 4 version code. Entries stay null for a missing or
     * empty file.
     */
    String[] get5Keys(String filePath);

    /**
     * Encrypts a request body.
     */
    byte[] cecEncData(byte[] data);

    /**
     * Decrypts a response body; null when it cannot be decrypted.
     */
    String cecDecData(byte[] data);

    /**
     * Signs the given text for the "sign" query parameter.
     */
    String cecGetHttpSign(String originSign);

    /**
     * Returns the app key for the "appkey" query parameter.
     */
    String cecGetAvpKey();
}
