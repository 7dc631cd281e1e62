package com.baidu.tvsafe.dnsprotection;

/**
 * One way of protecting DNS (the system XDNS proxy or SafeHttp's HttpDNS). Each call ends by the
 * result reaching the callback services as a start, stop or check behaviour.
 */
interface DnsProtectionBackend {

    /**
     * Asks whether protection is on; the answer comes back as "check_behaviour".
     */
    void check();

    /**
     * Turns protection on or off; the answer comes back as "start_behaviour" or "stop_behaviour".
     */
    void setEnabled(boolean enabled);
}
