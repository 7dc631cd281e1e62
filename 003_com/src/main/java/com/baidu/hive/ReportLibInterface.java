/*
 * Declares the reporting operations Reporter calls: one-time setup, queued reports keyed by an int
 * or JSONObject type, flushing of cached reports, and immediate reports that take a listener.
 */
package com.baidu.hive;

import android.content.Context;

import com.baidu.reportlib.lib.IReportListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * ReportLib接口
 */
public interface ReportLibInterface {

    void init(Context context, String product, String version, String channel,
            boolean debug);
    void report(int type, Map<String, String> data);
    void report(JSONObject type, Map<String, String> msg);
    void reportCache();
    void reportNow(int type, Map<String, String> data, IReportListener listener);
    void reportNow(JSONObject type, Map<String, String> data, IReportListener listener);
}
