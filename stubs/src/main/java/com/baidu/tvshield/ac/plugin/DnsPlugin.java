/*
 * Stand-in for the TV shield DNS plug-in (id 100009; the maker's, not served), written from its
 * callers (com.baidu.wrapper.DnsPluginInitRunnable, DnsIpStatusCallback, GetIpsByDomainCallback).
 * The real plug-in compares the device's DNS answers with those of the maker's trusted resolver;
 * this one asks the system's resolver and compares with the answer of a resolver that the system
 * property tvh.dns.resolver names (host or host:port, port 53 by default), queried directly over
 * UDP. Without that setting there is nothing to compare with.
 */
package com.baidu.tvshield.ac.plugin;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.baidu.tvshield.ac.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * DNS hijack plug-in.
 *
 * <p>getDnsIPStatus(callback): onBegin(), then onEnd(Integer status) with status -1 when nothing
 * could be compared (no trusted resolver, no probe domain, or no domain that both resolvers
 * answered), 0 when every compared domain agreed, else the number of probe domains whose system
 * answer shares no address with the trusted one. The probe domains are the comma-separated list
 * of the system property tvh.dns.domains.
 *
 * <p>getIPsByDomain(domain) returns Pair(code, addresses): code 1 with the trusted resolver's
 * IPv4 addresses (the system's when no trusted resolver is set), 2 when the system's answer shares
 * no address with the trusted one (the trusted addresses come along), 0 when no address was found,
 * -1 when the trusted resolver could not be asked.
 */
public class DnsPlugin {
    private static final String TAG = "DnsPlugin";
    private static final int TIMEOUT_MS = 3000;

    private final Random random = new Random();

    public DnsPlugin(Context context) {
    }

    /**
     * Compares the system's and the trusted resolver's answers for the probe domains; the events
     * go to callback.
     */
    public void getDnsIPStatus(Callback callback) {
        if (callback != null) {
            callback.onBegin();
        }
        int status = dnsStatus();
        Log.i(TAG, "getDnsIPStatus " + status);
        if (callback != null) {
            callback.onEnd(status);
        }
    }

    /**
     * The addresses of one domain; see the class comment for the codes.
     */
    public Pair<Integer, String[]> getIPsByDomain(String domain) {
        List<String> system = systemLookup(domain);
        String[] resolver = trustedResolver();
        if (resolver == null) {
            return system.isEmpty() ? new Pair<Integer, String[]>(0, null)
                    : new Pair<>(1, system.toArray(new String[0]));
        }
        List<String> trusted;
        try {
            trusted = query(resolver[0], Integer.parseInt(resolver[1]), domain);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "trusted resolver failed for " + domain + ": " + e);
            return new Pair<>(-1, null);
        }
        if (trusted.isEmpty()) {
            return new Pair<>(0, null);
        }
        String[] ips = trusted.toArray(new String[0]);
        if (!system.isEmpty() && Collections.disjoint(system, trusted)) {
            Log.w(TAG, domain + " system " + system + " trusted " + trusted);
            return new Pair<>(2, ips);
        }
        return new Pair<>(1, ips);
    }

    private int dnsStatus() {
        String[] resolver = trustedResolver();
        String domains = System.getProperty("tvh.dns.domains", "").trim();
        if (resolver == null || domains.isEmpty()) {
            Log.i(TAG, "no trusted resolver or probe domain set");
            return -1;
        }
        int compared = 0;
        int hijacked = 0;
        for (String domain : domains.split(",")) {
            domain = domain.trim();
            if (domain.isEmpty()) {
                continue;
            }
            List<String> system = systemLookup(domain);
            List<String> trusted;
            try {
                trusted = query(resolver[0], Integer.parseInt(resolver[1]), domain);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "trusted resolver failed for " + domain + ": " + e);
                continue;
            }
            if (system.isEmpty() || trusted.isEmpty()) {
                continue;
            }
            compared++;
            if (Collections.disjoint(system, trusted)) {
                Log.w(TAG, domain + " system " + system + " trusted " + trusted);
                hijacked++;
            }
        }
        return compared == 0 ? -1 : hijacked;
    }

    /** host and port of the trusted resolver, or null when none is set. */
    private static String[] trustedResolver() {
        String value = System.getProperty("tvh.dns.resolver", "").trim();
        if (value.isEmpty()) {
            return null;
        }
        int colon = value.lastIndexOf(':');
        if (colon > 0 && value.indexOf(':') == colon) {
            return new String[]{value.substring(0, colon), value.substring(colon + 1)};
        }
        return new String[]{value, "53"};
    }

    /** IPv4 addresses that the system's resolver gives, empty when it gives none. */
    private static List<String> systemLookup(String domain) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException | SecurityException e) {
            Log.i(TAG, "system resolver has no address for " + domain);
        }
        return ips;
    }

    /**
     * Asks the resolver at host:port for the A records of domain over UDP; an empty list when the
     * name does not exist or has none.
     */
    List<String> query(String host, int port, String domain) throws IOException {
        int id = random.nextInt(0x10000);
        byte[] request = buildQuery(id, domain);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));
            byte[] buffer = new byte[1500];
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (true) {
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                socket.receive(response);
                if (response.getLength() >= 12 && u16(buffer, 0) == id) {
                    return parseAnswer(buffer, response.getLength());
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new SocketTimeoutException("no answer for " + domain);
                }
            }
        }
    }

    private static byte[] buildQuery(int id, String domain) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id >> 8);
        out.write(id);
        out.write(0x01); // recursion desired
        out.write(0x00);
        out.write(new byte[]{0, 1, 0, 0, 0, 0, 0, 0}); // one question
        for (String label : domain.split("\\.")) {
            if (label.isEmpty()) {
                continue;
            }
            byte[] bytes = label.getBytes("US-ASCII");
            if (bytes.length > 63) {
                throw new IOException("bad domain " + domain);
            }
            out.write(bytes.length);
            out.write(bytes);
        }
        out.write(0);
        out.write(new byte[]{0, 1, 0, 1}); // type A, class IN
        return out.toByteArray();
    }

    private static List<String> parseAnswer(byte[] data, int length) throws IOException {
        int rcode = data[3] & 0x0F;
        List<String> ips = new ArrayList<>();
        if (rcode == 3) {
            return ips; // no such name
        }
        if (rcode != 0) {
            throw new IOException("resolver answered rcode " + rcode);
        }
        int questions = u16(data, 4);
        int answers = u16(data, 6);
        int offset = 12;
        for (int i = 0; i < questions; i++) {
            offset = skipName(data, offset, length) + 4;
        }
        for (int i = 0; i < answers && offset < length; i++) {
            offset = skipName(data, offset, length);
            if (offset + 10 > length) {
                break;
            }
            int type = u16(data, offset);
            int cls = u16(data, offset + 2);
            int rdLength = u16(data, offset + 8);
            offset += 10;
            if (offset + rdLength > length) {
                break;
            }
            if (type == 1 && cls == 1 && rdLength == 4) {
                ips.add((data[offset] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "."
                        + (data[offset + 2] & 0xFF) + "." + (data[offset + 3] & 0xFF));
            }
            offset += rdLength;
        }
        return ips;
    }

    private static int skipName(byte[] data, int offset, int length) throws IOException {
        while (offset < length) {
            int len = data[offset] & 0xFF;
            if (len == 0) {
                return offset + 1;
            }
            if ((len & 0xC0) == 0xC0) {
                return offset + 2;
            }
            offset += len + 1;
        }
        throw new IOException("truncated answer");
    }

    private static int u16(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }
}
