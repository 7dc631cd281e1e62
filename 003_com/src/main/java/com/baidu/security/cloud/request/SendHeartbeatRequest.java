/*
 * Builds an avscan heartbeat report. The constructor assembles one JSON payload from the package
 * name, encrypted device id, a fixed report id and type, the app name and the given SDK version,
 * plus a nested data object with OS, device, carrier codes and client time. computeSign signs the
 * timestamp followed by that payload. encryptPayload gzips and encrypts the same payload to form
 * the body, and buildUrlQuery adds a fresh random msg_id on each call. Because the payload is
 * fixed at construction, client_datetime records the time the request was created, not the time it
 * was sent.
 */
package com.baidu.security.cloud.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.security.cloud.common.CloudConstants;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.util.DeviceUtil;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.GzipUtils;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendHeartbeatRequest extends BaseHttpRequest {
    /**
     * JSON text built once; both the signature and the encrypted body are computed from it.
     */
    private String payload;

    public SendHeartbeatRequest(String versionName) {
        this.payload = buildHeartbeatData(versionName);
        LogUtil.logNotice(CloudConstants.TAG, " SendHeartbeatRequest  data : " + this.payload);
    }

    private String buildHeartbeatData(String versionName) {
        Context context = AppCtxHolder.getContext();
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("pkg", context.getPackageName());
            reportJson.put("uid", DeviceUtil.getEncryptedDeviceId(context));
            reportJson.put("id", "199903002");
            reportJson.put("type", "5");
            reportJson.put("name", NetworkUtil.getAppName(context));
            reportJson.put("sdk_name", "avscan");
            reportJson.put("sdk_version", versionName);
            JSONObject dataJson = new JSONObject();
            dataJson.put("system_version", NetworkUtil.getAndroidRelease());
            dataJson.put("manufactory", DeviceUtil.getManufacturer());
            dataJson.put("product_module", DeviceUtil.getModel());
            dataJson.put("build_id", DeviceUtil.getDisplayVersion());
            String imsi = DeviceUtil.getImsi(context);
            // An IMSI of five or fewer characters, or a missing one, gives empty mcc and mnc.
            // Otherwise the first three characters become mcc and the next two become mnc; for
            // "310150123456789" that is mcc "310" and mnc "15".
            if (TextUtils.isEmpty(imsi) || imsi.length() <= 5) {
                dataJson.put("mcc", "");
                dataJson.put("mnc", "");
            } else {
                dataJson.put("mcc", imsi.substring(0, 3));
                dataJson.put("mnc", imsi.substring(3, 5));
            }
            dataJson.put("app_version", NetworkUtil.getAppVersionName(context));
            dataJson.put("rom", DeviceUtil.getOsVersion());
            // Seconds since the epoch, from integer division of the millisecond clock.
            dataJson.put("client_datetime", System.currentTimeMillis() / 1000);
            reportJson.put("data", dataJson);
        } catch (JSONException e) {
            FileTools.logError(e);
        }
        return reportJson.toString();
    }

    public String buildUrlQuery() {
        // msg_id is a new random UUID on each call and is not part of the signed text, so two
        // calls give different queries with the same sign.
        return "?appkey=" + getAppKey() + "&timestamp=" + getTimestamp() + "&sign=" + getSign() + "&msg_id=" + UUID.randomUUID().toString();
    }

    @Override
    public String computeSign() {
        // The signature covers the plain JSON text, not the compressed and encrypted bytes that
        // form the body.
        String signText = getTimestamp() + this.payload;
        LogUtil.logNotice(CloudConstants.TAG, " SendHeartbeatRequest before sign, s : " + signText);
        String sign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(signText);
        LogUtil.logNotice(CloudConstants.TAG, "SendHeartbeatRequest new sign : " + sign);
        return sign;
    }

    public byte[] encryptPayload() {
        byte[] gzipped = null;
        try {
            // The payload is compressed as UTF-8, then encrypted. If compression fails, gzipped stays
            // null and null is passed to cecEncData.
            gzipped = GzipUtils.compress(this.payload.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            FileTools.logError(e);
        } catch (IOException e) {
            FileTools.logError(e);
        }
        return CloudInfo5KeysMgr.getInstance().cecEncData(gzipped);
    }
}
