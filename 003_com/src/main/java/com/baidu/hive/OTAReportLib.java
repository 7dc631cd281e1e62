/*
 * Forwards every ReportLibInterface call to the matching static ReportLib method, so Reporter
 * holds a replaceable object instead of calling ReportLib directly. init is the only method that
 * adds anything; all others pass their arguments straight through.
 */
package com.baidu.hive;

import android.content.Context;

import com.baidu.common.Utility;
import com.baidu.reportlib.lib.IReportListener;
import com.baidu.reportlib.lib.ReportLib;

import java.util.Map;

import org.json.JSONObject;

/**
 * ReportLib 接口封装
 */
public class OTAReportLib implements ReportLibInterface {

    @Override
    public void init(Context context, String product, String version,
            String channel, boolean debug) {
        // The device MAC from Utility.getMacId() is put in front of the caller's product, version,
        // channel and debug values.
        ReportLib.init(context, Utility.getMacId(), product, version, channel,
                debug);
    }

    @Override
    public void report(int type, Map<String, String> data) {
        ReportLib.report(type, data);
    }

    @Override
    public void reportCache() {
        ReportLib.reportCache();
    }

    @Override
    public void reportNow(int type, Map<String, String> data,
            IReportListener listener) {
        ReportLib.reportNow(type, data, listener);
    }

    @Override
    public void report(JSONObject type, Map<String, String> msg) {
        ReportLib.report(type, msg);
    }

    @Override
    public void reportNow(JSONObject type, Map<String, String> data,
            IReportListener listener) {
        ReportLib.reportNow(type, data, listener);
    }

}
