package com.baidu.security.net.request;

import android.text.TextUtils;

import com.baidu.security.avp.api.config.ServerConfig;
import com.baidu.security.config.SecurityFlags;

/**
 * Server addresses of the engine. The base URL is, in order: the system property
 * {@value #PROP_SERVER_DOMAIN}, the domain of the engine configuration
 * ({@link SecurityFlags#serverDomain}), then {@link ServerConfig#serverDomain}. It always ends
 * with "/".
 */
public final class UrlConfig {

    /**
     * System property that overrides the base URL of every scan server, for example
     * "http://127.0.0.1:8080/".
     */
    public static final String PROP_SERVER_DOMAIN = "avp.server.domain";

    private UrlConfig() {
    }

    /**
     * Base URL of the cloud scan, library update and upload endpoints.
     */
    public static String getBaseUrl() {
        String domain = System.getProperty(PROP_SERVER_DOMAIN);
        if (TextUtils.isEmpty(domain)) {
            domain = SecurityFlags.serverDomain;
        }
        if (TextUtils.isEmpty(domain)) {
            domain = ServerConfig.serverDomain;
        }
        return domain.endsWith("/") ? domain : domain + "/";
    }

    /**
     * Base URL of the BDE endpoints; the same server as {@link #getBaseUrl()}.
     */
    public static String getServerUrl() {
        return getBaseUrl();
    }

    /**
     * URL that receives the local scan results (cloud speed report).
     */
    public static String getCloudSpeedUrl() {
        return getBaseUrl() + "v1/security/cloudspeed";
    }
}
