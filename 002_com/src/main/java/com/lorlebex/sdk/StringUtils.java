package com.lorlebex.sdk;

/**
 * String checks shared by the SDK's helpers.
 */
public class StringUtils {

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
