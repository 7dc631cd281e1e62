/*
 * Waits for a wifi scan result to appear in shared preferences and turns it into logical state 16
 * on the given DiagnosisStateCode. run polls the "wifiscanresult" key every 500 ms. Once the value
 * is non-empty, or after 120 polls (about 60 s), it records the outcome once and returns. It
 * sleeps, so it belongs on a worker thread; an interrupt ends it without recording anything.
 */
package com.baidu.libnetutil.diagnosis.util;

import android.content.Context;

import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.libnetutil.diagnosis.DiagnosisStateCode;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DnsRunnableUtil implements Runnable {

    /**
     * Weak so a pending poll does not keep the Context alive; once it is collected, scanResult
     * keeps its last value, which stays empty if nothing was ever read.
     */
    private WeakReference<Context> contextRef;
    private DiagnosisStateCode diagnosisState;

    public DnsRunnableUtil(DiagnosisStateCode diagnosisState, Context context) {
        this.diagnosisState = diagnosisState;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        BDLog.i("DnsRunnableUtil", "startTime" + startTime);
        int count = 0;
        String scanResult = "";
        while (true) {
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    scanResult = SPUtil.get(context, "wifiscanresult", "");
                }
            }

            try {
                Thread.sleep(500);
                BDLog.i("DnsRunnableUtil", "SPUtil.get scanResult :" + scanResult);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;

            }
            ++count;
            // A non-empty result or the timeout ends the loop. For example, a value arriving on
            // the 7th poll is parsed after about 3.5 s, while a still-empty value on the 120th
            // poll skips parsing.
            if (scanResult.compareTo("") != 0 || count >= 120) {
                boolean isNoFakeDNS = false;
                try {
                    // A result read on the 120th poll itself is not parsed, because the timeout
                    // branch wins.
                    if (count < 120) {
                        JSONObject results = new JSONObject(scanResult);
                        // Expects {"datas":{"isNotFakeDNS":"true"}}. Any other string leaves the
                        // flag false, and a missing key or malformed JSON throws JSONException,
                        // which also leaves it false.
                        String no = results.getJSONObject("datas").getString("isNotFakeDNS");
                        if (no.compareTo("true") == 0) {
                            isNoFakeDNS = true;
                        }
                    } else {
                        // 超过60s直接置为true;
                        isNoFakeDNS = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    // unexpected failure: report as normal, then propagate
                    diagnosisState.setLogicalState(16, true);
                    throw e;
                }
                diagnosisState.setLogicalState(16, isNoFakeDNS);
                BDLog.i("DnsRunnableUtil", "running time : " + (System.currentTimeMillis() - startTime));

                return;

            }
        }
    }
}
