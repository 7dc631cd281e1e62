package com.baidu.tvsafe.dnsprotection;

/**
 * Start-up step of the DNS protection plug-in build for its shared libraries. Built into the app,
 * those are already set up by the Application, so there is nothing to do.
 */
final class CommonInit {

    private CommonInit() {
    }

    static void init() {
    }
}
