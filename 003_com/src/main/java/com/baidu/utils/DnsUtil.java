package com.baidu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkRequest;

import com.baidu.common.log.BDLog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the DNS servers of the device's networks and tells the callback when the servers of a
 * network it already knew change (for example a router whose DNS setting was altered).
 */
public class DnsUtil {

    /**
     * Told when a network's DNS servers change.
     */
    public interface DnsDidChangeCallback {
        void dnsDidChange();
    }

    private final Map<Network, String> dnsByNetwork = new HashMap<>();
    private volatile DnsDidChangeCallback callback;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Starts watching; a second call does nothing.
     */
    public synchronized void init(Context context) {
        if (networkCallback != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            BDLog.w("ShiledWrapper", "DnsUtil no connectivity service");
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                onDnsServers(network, linkProperties.getDnsServers());
            }

            @Override
            public void onLost(Network network) {
                synchronized (DnsUtil.this) {
                    dnsByNetwork.remove(network);
                }
            }
        };
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
    }

    public void setDnsDidChangeCallback(DnsDidChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Records the servers of a network; a different list than the one recorded before is a
     * change.
     */
    final void onDnsServers(Network network, List<InetAddress> servers) {
        StringBuilder sb = new StringBuilder();
        if (servers != null) {
            for (InetAddress server : servers) {
                sb.append(server.getHostAddress()).append(',');
            }
        }
        String dns = sb.toString();
        String last;
        synchronized (this) {
            last = dnsByNetwork.put(network, dns);
        }
        if (last == null || last.equals(dns)) {
            return;
        }
        BDLog.i("ShiledWrapper", "dns changed from " + last + " to " + dns);
        DnsDidChangeCallback cb = callback;
        if (cb != null) {
            cb.dnsDidChange();
        }
    }
}
