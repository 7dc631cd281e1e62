/*
 * Holds mutable static server settings: an on/off flag, the active domain and a fallback domain.
 */
package com.baidu.security.avp.api.config;

public class ServerConfig {

    public static boolean enabled = false;
    public static String serverDomain = "https://scan-server.example/";
    public static String defaultServerDomain = "https://scan-server.example/";

}
