/*
 * Holds compile-time default values for feature switches; the private constructor blocks
 * instantiation.
 */
package com.baidu.common;

public final class DefaultValueUtil {

    public static final boolean AUTO_CLEAN_DEFAULT_VALUE = true;
    public static final boolean AUTO_FIX_DNS_DEFAULT_VALUE = true;
    public static final boolean AUTO_START_ARPFIREWALL_DEFAULT_VALUE = true;
    /**
     * The only default here that starts disabled.
     */
    public static final boolean KARMA_RED_BUTTON_DEFAULT_VALUE = false;

    private DefaultValueUtil() {
    }
}
