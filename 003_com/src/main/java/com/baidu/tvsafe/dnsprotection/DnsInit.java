package com.baidu.tvsafe.dnsprotection;

/**
 * Start-up step of the DNS protection plug-in build for its DNS parts. Built into the app, the
 * backend is chosen by DnsProtectionManager itself, so there is nothing to do.
 */
final class DnsInit {

    private DnsInit() {
    }

    static void init() {
    }
}
