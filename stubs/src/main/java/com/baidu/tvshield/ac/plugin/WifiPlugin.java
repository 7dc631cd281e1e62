/*
 * Stand-in for the TV shield Wi-Fi safety plug-in (id 100060; the maker's, not served), written
 * from its callers (com.baidu.wrapper.WifiPluginInitRunnable, WifiSafeScanPluginCallback and
 * NetEnvDetectCore.RouterScanCallback) and the result JSON of com.baidu.tvshield.wifi.WifiScanResult.
 * It judges the network from this device's own data: WifiManager's connection and scan results
 * (open network, weak encryption, a same-named network with other security), the ARP table
 * (/proc/net/arp) against the DHCP gateway, and user-installed CA certificates. The real plug-in's
 * router login, captive-portal probe and SSL probe need remote hosts: the router stays unnamed,
 * the redirect URL is the "no redirect" placeholder, and DNS is left to the DNS plug-in (100009).
 */
package com.baidu.tvshield.ac.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.baidu.tvshield.ac.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wi-Fi safety plug-in. doWifiSafeScan(routerCallback) returns the JSON
 * {"datas":{isNetOnline, isNotFakeWifi, isWifiEncryption, isNotFakeDNS, isWifiArpSafe,
 * isWifiSSLSafe, redirectUrl}, "state":{code, checktime}} and tells routerCallback its steps:
 * onBegin(), onProgress1(gateway IP), onProgress2(SSID, security), onProgress3(0),
 * onProgress4(100, code), onEnd(redirect URL). On Ethernet the Wi-Fi checks pass.
 */
public class WifiPlugin {
    private static final String TAG = "WifiPlugin";
    private static final String NO_REDIRECT = "wifi_redirect_default_url";
    private static final String ARP_TABLE = "/proc/net/arp";

    private final Context context;

    public WifiPlugin(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Runs the Wi-Fi safety check on the calling thread.
     */
    public String doWifiSafeScan(Callback router) throws JSONException {
        if (router != null) {
            router.onBegin();
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        boolean online = active != null && active.isConnected();

        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : unquote(info.getSSID());
        boolean onWifi = info != null && (info.getNetworkId() != -1 || ssid != null)
                && (active == null || active.getType() == ConnectivityManager.TYPE_WIFI);
        String gateway = gatewayIp(wifi);
        if (router != null) {
            router.onProgress1(gateway);
        }

        List<ScanResult> scans = null;
        if (wifi != null && onWifi) {
            try {
                scans = wifi.getScanResults();
            } catch (SecurityException e) {
                Log.w(TAG, "no scan results: " + e);
            }
        }
        ScanResult current = onWifi ? findCurrent(scans, info, ssid) : null;
        String security = current == null ? "" : current.capabilities;
        if (router != null) {
            router.onProgress2(ssid == null ? "" : ssid, security);
            router.onProgress3(0);
        }

        // Without the network's scan entry its security is unknown and counts as encrypted.
        boolean encrypted = !onWifi || current == null || isStrongSecurity(security);
        boolean notFake = !onWifi || current == null || !hasTwinWithOtherSecurity(scans, current);
        boolean arpSafe = isArpSafe(gateway);
        boolean sslSafe = !hasUserCaCertificate();

        long checkTime = System.currentTimeMillis();
        int code = resultCode(online, true, arpSafe, sslSafe, encrypted, notFake);
        JSONObject datas = new JSONObject();
        datas.put("isNetOnline", online);
        datas.put("isNotFakeWifi", notFake);
        datas.put("isWifiEncryption", encrypted);
        datas.put("isNotFakeDNS", true);
        datas.put("isWifiArpSafe", arpSafe);
        datas.put("isWifiSSLSafe", sslSafe);
        datas.put("redirectUrl", NO_REDIRECT);
        JSONObject state = new JSONObject();
        state.put("code", code);
        state.put("checktime", checkTime);
        JSONObject result = new JSONObject();
        result.put("datas", datas);
        result.put("state", state);
        Log.i(TAG, "doWifiSafeScan " + result);
        if (router != null) {
            router.onProgress4(100, code);
            router.onEnd(NO_REDIRECT);
        }
        return result.toString();
    }

    /** Same order as WifiScanResult.getResultCode: the first failing check gives the code. */
    private static int resultCode(boolean online, boolean notFakeDns, boolean arpSafe, boolean sslSafe,
                                  boolean encrypted, boolean notFakeWifi) {
        if (!online) {
            return 0x80;
        } else if (!notFakeDns) {
            return 0x110;
        } else if (!arpSafe) {
            return 0x160;
        } else if (!sslSafe) {
            return 0x180;
        } else if (!encrypted) {
            return 0x100;
        } else if (!notFakeWifi) {
            return 0x40;
        }
        return -1;
    }

    private static String unquote(String ssid) {
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid) || ssid.isEmpty()) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static String gatewayIp(WifiManager wifi) {
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return "";
        }
        int ip = dhcp.gateway; // little-endian, as DhcpInfo holds it
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    private static ScanResult findCurrent(List<ScanResult> scans, WifiInfo info, String ssid) {
        if (scans == null) {
            return null;
        }
        String bssid = info.getBSSID();
        ScanResult bySsid = null;
        for (ScanResult scan : scans) {
            if (bssid != null && bssid.equalsIgnoreCase(scan.BSSID)) {
                return scan;
            }
            if (bySsid == null && ssid != null && ssid.equals(scan.SSID)) {
                bySsid = scan;
            }
        }
        return bySsid;
    }

    /**
     * Whether the network's security is sound: WPA2/WPA3, enterprise or OWE. An open network,
     * WEP and WPA with TKIP alone are not.
     */
    static boolean isStrongSecurity(String capabilities) {
        String caps = capabilities == null ? "" : capabilities.toUpperCase(Locale.ROOT);
        if (caps.contains("RSN") || caps.contains("WPA2") || caps.contains("WPA3") || caps.contains("SAE")
                || caps.contains("EAP") || caps.contains("OWE")) {
            return true;
        }
        if (caps.contains("WPA")) {
            return caps.contains("CCMP");
        }
        return false;
    }

    /**
     * Whether another access point shows the same name with a different kind of security, the
     * mark of an imitation of the network.
     */
    private static boolean hasTwinWithOtherSecurity(List<ScanResult> scans, ScanResult current) {
        boolean strong = isStrongSecurity(current.capabilities);
        for (ScanResult scan : scans) {
            if (scan == current || scan.SSID == null || !scan.SSID.equals(current.SSID)
                    || (scan.BSSID != null && scan.BSSID.equalsIgnoreCase(current.BSSID))) {
                continue;
            }
            if (isStrongSecurity(scan.capabilities) != strong) {
                Log.w(TAG, "same name, other security: " + scan.BSSID + " " + scan.capabilities);
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the ARP table is free of a spoofed gateway: the gateway's hardware address must not
     * also stand for another IP address.
     */
    private static boolean isArpSafe(String gateway) {
        if (gateway.isEmpty()) {
            return true;
        }
        Map<String, String> macByIp = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(ARP_TABLE))) {
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 4 || "0x0".equals(fields[2]) || "00:00:00:00:00:00".equals(fields[3])) {
                    continue;
                }
                macByIp.put(fields[0], fields[3].toLowerCase(Locale.ROOT));
            }
        } catch (IOException e) {
            Log.w(TAG, "no ARP table: " + e);
            return true;
        }
        String gatewayMac = macByIp.get(gateway);
        if (gatewayMac == null) {
            return true;
        }
        for (Map.Entry<String, String> entry : macByIp.entrySet()) {
            if (!entry.getKey().equals(gateway) && gatewayMac.equals(entry.getValue())) {
                Log.w(TAG, "gateway " + gateway + " shares " + gatewayMac + " with " + entry.getKey());
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the user installed a CA certificate, with which a network can read TLS traffic.
     */
    private static boolean hasUserCaCertificate() {
        try {
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                if (aliases.nextElement().startsWith("user:")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "no CA store: " + e);
        }
        return false;
    }
}
