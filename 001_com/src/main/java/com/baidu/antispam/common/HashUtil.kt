/*
 * Computes MD5 digests as lowercase hex strings from text, bytes or a list of values; each
 * overload returns an empty string if hashing throws.
 */
package com.baidu.antispam.common

import java.security.MessageDigest

object HashUtil {

    fun md5(origin: String): String {
        return md5(origin.toByteArray())
    }

    fun md5(origin: List<Any?>): String {
        // An empty list yields an empty string rather than the digest of no input.
        if (origin.isEmpty()) return ""
        var md5String = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            origin.forEach {
                // Each element is hashed through its string form with no separator, so ["ab","c"]
                // and ["a","bc"] give the same digest, and null is hashed as "null".
                digest.update("$it".toByteArray())
            }
            md5String = digest.digest().toHex()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return md5String
    }

    fun md5(origin: ByteArray): String {
        // fetch md5 value as string
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(origin)
            digest.toHex()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun ByteArray.toHex(): String {
        var result = ""
        for (byte in this) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; a value
            // like 10 gives "a" and is padded to "0a".
            var stmp = (0xFF and byte.toInt()).toString(16)
            if (stmp.length < 2) {
                stmp = "0$stmp"
            }
            result += stmp
        }
        @Suppress("DEPRECATION")
        return result.toLowerCase()
    }
}
