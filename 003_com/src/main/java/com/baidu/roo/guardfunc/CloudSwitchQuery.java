/*
 * Decides whether the remote switch allows vulnerability scans, querying at most once per 30
 * minutes, then releases any scan that was waiting on that decision. The last query time is kept
 * in shared preferences. A POST is sent with the channel and device id. A 200 response whose
 * URL-decoded "data" field is "1" or "-1" turns VulnDetectWrapper.cloudSwitch on or off, and any
 * other value leaves it unchanged. Whatever the outcome, queryFinished is set before scanPending
 * is checked, so a resubmitted ScanRunnable sees the query as done and proceeds.
 */
package com.baidu.roo.guardfunc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.common.ChannelUtil;
import com.baidu.common.Utility;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.network.HttpUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

final class CloudSwitchQuery implements Runnable {

    @Override
    public void run() {
    	
        Long queryTime = SharedPreferenceUtil.INSTANCE
                .getValue(SharedPreferenceUtil.Type.VULN_CLOUD_SWITCH_QUERY_TIME,0L);
        // A stored time of 0 means no query has run yet. Otherwise, for example, a query made 10
        // minutes ago (600000 ms, under 1800000 ms) is skipped and cloudSwitch keeps its current
        // value.
        if (queryTime != 0L && System.currentTimeMillis() - queryTime < 30 * 60 * 1000L) {
            BDLog.i("vulndetectwrapper", "re query vuln cloud switch in 30 minutes, just return");
        } else if (VulnDetectWrapper.contextRef != null && VulnDetectWrapper.contextRef.get() != null) {
            // The time is stamped before the request, so a failing or slow request still blocks
            // new queries for 30 minutes.
            SharedPreferenceUtil.INSTANCE
                    .setLong(SharedPreferenceUtil.Type.VULN_CLOUD_SWITCH_QUERY_TIME, System.currentTimeMillis());
            String channel = ChannelUtil.getChannel(VulnDetectWrapper.contextRef.get());
            HttpUtil.HttpResult result = HttpUtil.postOta(VulnDetectWrapper.contextRef.get(), 6866,
                    "1.0.0.0", channel, "svc", Utility.getMacId());

            if (TextUtils.isEmpty(result.response)) {
                BDLog.i("vulndetectwrapper", "postOta error");
            }
            // Parse errors, including a missing "data" key, are caught and logged, and cloudSwitch
            // keeps its previous value.
            if (result.code == 200) {
                try {
                    JSONObject object = new JSONObject(result.response);
                    String data = URLDecoder.decode(object.get("data").toString(), "utf-8");
                    if ("1".equals(data)) {
                        Log.i("vulndetectwrapper", "cloud switch on");
                        VulnDetectWrapper.cloudSwitch = true;
                    } else if ("-1".equals(data)) {
                        Log.i("vulndetectwrapper", "cloud switch off");
                        VulnDetectWrapper.cloudSwitch = false;
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    BDLog.e("vulndetectwrapper", e1.toString());
                }
            }

        }
        VulnDetectWrapper.queryFinished.set(true);
        if (VulnDetectWrapper.scanPending.get()) {
            VulnDetectWrapper.executor.submit(VulnDetectWrapper.pendingScan);
        }
    }

}
