/*
 * Contract for a reporting entry point. init takes a Context and the app identity. Events are
 * submitted by numeric id or as JSON, with a string map, through report or through reportNow,
 * which also takes a listener.
 */
package com.baidu.reportlib.sender;

import android.content.Context;

import com.baidu.reportlib.lib.IReportListener;

import java.util.Map;

import org.json.JSONObject;

public interface ReportService {

    void init(Context context, String appId, String appKey, String clientId, String channel, boolean uuidOnly);

    void flushCache();

    void report(int eventId, Map<String, String> map);

    void reportNow(int eventId, Map<String, String> map, IReportListener listener);

    void setConfig(String key, String value);

    void report(JSONObject payload, Map<String, String> map);

    void reportNow(JSONObject payload, Map<String, String> map, IReportListener listener);
}
