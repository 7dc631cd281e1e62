/*
 * Contract for sending a numbered JSON payload with headers, a compression flag and a listener,
 * plus key and Wi-Fi-only setters.
 */
package com.baidu.reportlib.sender;

import com.baidu.reportlib.lib.IReportListener;

import java.util.Map;

import org.json.JSONObject;

public interface ReportSender {

    void send(int serialId, JSONObject payload, Map<String, String> headers, boolean compressed, IReportListener listener);

    void setAppKey(String key);

    void setWifiOnly(boolean wifiOnly);
}
