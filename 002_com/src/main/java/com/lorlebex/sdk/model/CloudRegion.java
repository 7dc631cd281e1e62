package com.lorlebex.sdk.model;

/**
 * The cloud a scan client talks to.
 */
public enum CloudRegion {
    BAIDU,
    INTL,
    CHN
}
