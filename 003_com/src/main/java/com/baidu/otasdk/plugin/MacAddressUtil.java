/*
 * Looks up a device MAC address as a string and picks the source by platform level. Below API 23
 * it reads the eth0 address from sysfs, and if that is empty it asks WifiManager for the
 * connection's MAC. From API 23 on it scans the network interfaces for one named wlan0 and formats
 * its hardware address as colon-separated uppercase hex. Lookup errors are caught and logged
 * instead of propagating.
 */
package com.baidu.otasdk.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MacAddressUtil {
    public static String getMacAddress(Context context) {
        String address = null;
        // A null context returns null before either path runs, even though the API 23+ path never
        // uses the context.
        if (context == null) {
            return null;
        } else {
            String result;
            if (Build.VERSION.SDK_INT < 23) {
                address = readEthernetAddress();
                // Wifi is only asked when the eth0 file gave nothing, so a wired address wins when
                // both exist.
                if (TextUtils.isEmpty(address)) {
                    try {
                        WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
                        if (wifiManager != null) {
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            if (connectionInfo != null) {
                                address = connectionInfo.getMacAddress();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return address;
            } else {
                // This starts as an empty list, so a failed enumeration falls through to the null
                // result below.
                Object interfaces = new ArrayList();

                try {
                    interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (interfaces != null && !((List)interfaces).isEmpty()) {
                    Iterator iterator = ((List)interfaces).iterator();

                    NetworkInterface networkInterface;
                    // Skips interfaces until one named wlan0 (case ignored) appears. If the list
                    // runs out first, address is returned, and it is still null on this path.
                    do {
                        if (!iterator.hasNext()) {
                            return address;
                        }

                        networkInterface = (NetworkInterface)iterator.next();
                    } while(!"wlan0".equalsIgnoreCase(networkInterface.getName()));

                    byte[] hardwareAddress;
                    try {
                        hardwareAddress = networkInterface.getHardwareAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        hardwareAddress = null;
                    }

                    if (hardwareAddress == null) {
                        return address;
                    } else {
                        StringBuilder builder = new StringBuilder();
                        byte[] bytes = hardwareAddress;
                        int length = hardwareAddress.length;

                        for(int i = 0; i < length; ++i) {
                            byte value = bytes[i];
                            Object[] formatArgs = new Object[]{value};
                            // %02X on a Byte prints negative values as unsigned, so byte -1
                            // becomes "FF:". Bytes {0x0A, -1} give "0A:FF:", and the trailing
                            // colon is removed below to leave "0A:FF".
                            String hex = String.format("%02X:", formatArgs);
                            builder.append(hex);
                        }

                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }

                        result = builder.toString();
                    }
                } else {
                    result = null;
                }

                return result;
            }
        }
    }

    /**
     * Reads /sys/class/net/eth0/address in 20-char chunks, dropping carriage returns and trimming.
     * address is refreshed after each read, so the last value seen before an error is returned,
     * and null when the file cannot be opened.
     */
    private static String readEthernetAddress() {
        StringBuilder builder = new StringBuilder();
        String address = null;
        InputStreamReader reader = null;
        try {
            char[] buffer = new char[20];
            reader = new InputStreamReader(new FileInputStream("/sys/class/net/eth0/address"));
            int read;
            while ((read = reader.read(buffer)) != -1) {
                // a full buffer is only taken when it ends with '\r'
                if (read != buffer.length || buffer[buffer.length - 1] == '\r') {
                    for (int i = 0; i < read; ++i) {
                        if (buffer[i] != '\r') {
                            builder.append(buffer[i]);
                        }
                    }
                }
                address = builder.toString().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }
}
