package com.baidu.tvshield.wifi.d;

import android.text.TextUtils;

/**
 * Tells a real redirect of the Wi-Fi check (a captive portal sending the probe elsewhere) from
 * the placeholder that a result without redirect carries.
 */
public final class RedirectChecker {

    /**
     * The redirect URL of a result in which no redirect was seen.
     */
    public static final String DEFAULT_URL = "wifi_redirect_default_url";

    private RedirectChecker() {
    }

    /**
     * Whether the URL is a redirect: neither empty nor the placeholder.
     */
    public static boolean isValid(String redirectUrl) {
        return !TextUtils.isEmpty(redirectUrl) && !DEFAULT_URL.equals(redirectUrl);
    }
}
