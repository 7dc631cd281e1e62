package com.baidu.security.cloud.common;

import com.baidu.security.config.SecurityFlags;

/**
 * Shared values of the cloud requests.
 */
public final class CloudConstants {

    /**
     * Log tag of the cloud requests.
     */
    public static final String TAG = SecurityFlags.TAG;

    private CloudConstants() {
    }
}
