/*
 * Stand-in for the maker's HTTP-DNS SDK (com.baidu.bdhttpdns, not served by any registry). The
 * real client asks the maker's HTTP-DNS server; this one asks the system resolver, so no outside
 * address is called. The member names are the ones the callers use (the SDK ships obfuscated).
 */
package com.baidu.bdhttpdns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The HTTP-DNS client: one per process.
 */
public final class BDHttpDns {

    /**
     * How long cached answers may be used.
     */
    public enum CachePolicy {
        POLICY_AGGRESSIVE,
        POLICY_TOLERANT,
        POLICY_STRICT
    }

    private static BDHttpDns instance;

    private final Context context;
    private boolean logEnabled;
    private String accountId = "";
    private String secret = "";
    private CachePolicy cachePolicy = CachePolicy.POLICY_STRICT;

    private BDHttpDns(Context context) {
        this.context = context;
    }

    /**
     * The process's client, created on first use.
     */
    public static synchronized BDHttpDns a(Context context) {
        if (instance == null) {
            instance = new BDHttpDns(context);
        }
        return instance;
    }

    /**
     * Turns the SDK's logging on or off.
     */
    public void a(boolean enable) {
        logEnabled = enable;
    }

    /**
     * Sets the account id that the server knows this app by. An empty id is rejected.
     */
    public void a(String account) {
        if (account == null || account.isEmpty()) {
            throw new IllegalArgumentException("account id is empty");
        }
        accountId = account;
    }

    /**
     * Sets the account's secret. An empty secret is rejected.
     */
    public void b(String accountSecret) {
        if (accountSecret == null || accountSecret.isEmpty()) {
            throw new IllegalArgumentException("secret is empty");
        }
        secret = accountSecret;
    }

    /**
     * Sets the cache policy.
     */
    public void a(CachePolicy policy) {
        cachePolicy = policy;
    }

    /**
     * Resolves host at once and returns the answer. The flag is the caller's resolve option; the
     * system resolver has no use for it.
     */
    public Result a(String host, boolean flag) {
        ArrayList<String> ipv4 = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ipv4.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            if (logEnabled) {
                android.util.Log.w("BDHttpDns", "resolve " + host + " failed: " + e);
            }
        }
        return new Result(ipv4);
    }

    /**
     * The answer for one host.
     */
    public static final class Result {

        private final ArrayList<String> ipv4;

        Result(ArrayList<String> ipv4) {
            this.ipv4 = ipv4;
        }

        /**
         * The IPv4 addresses, empty when the host did not resolve.
         */
        public ArrayList<String> a() {
            return ipv4;
        }
    }
}
