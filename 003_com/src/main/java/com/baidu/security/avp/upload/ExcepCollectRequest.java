/*
 * Builds the request that reports one exception to the server. The constructor adds device,
 * network and host-app fields to the base parameters, wraps them with the stack trace text, and
 * serializes everything once into body. getEncryptedBody gzips that string and encrypts it through
 * the key manager. computeSign signs the timestamp joined with the same string, so the posted
 * bytes and the sign always describe the same body. buildUrlParams supplies the query string that
 * the caller appends to the upload URL.
 */
package com.baidu.security.avp.upload;

import android.content.Context;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.util.CommonParams;
import com.baidu.security.util.DeviceUtil;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.GzipUtils;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;
import com.baidu.security.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcepCollectRequest extends BaseHttpRequest{
    /**
     * Field initializers run before the constructor body, so context and deviceInfo are already
     * set when the constructor fills them in.
     */
    private Context context = AppCtxHolder.getContext();
    /**
     * If this returns null, the device block below is skipped and device_info ends up absent,
     * because org.json drops a key that is put with a null value.
     */
    private JSONObject deviceInfo = CommonParams.getBaseParams();
    /**
     * 上传的内容
     */
    private String body;

    public ExcepCollectRequest(String avpSdkVName, String avpSdkVCode, String throwbleMsg){
        /**
         * device info
         */
        if(deviceInfo !=null) {
            // One try covers every put, so a JSONException stops the remaining device fields while
            // the fields put before it stay.
            try {
                deviceInfo.put("device_id",DeviceUtil.getEncryptedDeviceId(context));
                deviceInfo.put("xnnet", NetworkUtils.getNetworkType(context));
                deviceInfo.put("avp_sdk_vname", avpSdkVName);
                deviceInfo.put("avp_sdk_vcode", avpSdkVCode);
                deviceInfo.put("app_pkgname", context.getPackageName() + "");
                deviceInfo.put("app_version_name", NetworkUtil.getAppVersionName(context));
                deviceInfo.put("app_version_code", NetworkUtil.getAppVersionCode(context));
                deviceInfo.put("providers_name", DeviceUtil.getCarrierName(context));
            } catch (JSONException e) {
                FileTools.logError(e);
            }
        }

        // The body is turned into a string here, once. Later changes to deviceInfo do not reach
        // body or the sign computed from it.
        JSONObject tmpBody = new JSONObject();
        try {
            tmpBody.put("device_info",deviceInfo);
            tmpBody.put("type",1);
            tmpBody.put("throwable_msg",throwbleMsg);
        } catch (JSONException e) {
            FileTools.logError(e);
        }
        body = tmpBody.toString();
    }

    /**
     * The body is UTF-8 encoded, then gzip-compressed. If compression throws, compressBlock stays
     * null and that null is what cecEncData receives.
     */
    public byte[] getEncryptedBody() {
        LogUtil.logNotice(ScanConfig.TAG, " AvpExcepCollectRequest post : " + body.toString());
        byte[] compressBlock = null;
        try {
            compressBlock = GzipUtils.compress(body.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            FileTools.logError(e);
        } catch (IOException e) {
            FileTools.logError(e);
        }
        return CloudInfo5KeysMgr.getInstance().cecEncData(compressBlock);
    }

    /**
     * The string starts with "?" so it can be appended straight to the upload URL, for example
     * "?appkey=K&sign=S&timestamp=T".
     */
    public String buildUrlParams() {
        StringBuilder urlParams = new StringBuilder();
        urlParams.append("?appkey=" + getAppKey());
        urlParams.append("&sign=" + getSign());
        urlParams.append("&timestamp=" + getTimestamp());
        LogUtil.logNotice(ScanConfig.TAG, "buildHttpUrlParams : " + urlParams.toString());
        return urlParams.toString();
    }

    @Override
    public String computeSign() {

        // Timestamp "T" and body "{...}" give "T{...}". The sign covers the exact serialized body,
        // which is also what getEncryptedBody sends.
        String stringbuilder = getTimestamp() + body;
        LogUtil.logNotice(ScanConfig.TAG, " AvpExcepCollectRequest before sign, s : " + stringbuilder);
        String newSign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(stringbuilder);
        LogUtil.logNotice(ScanConfig.TAG, "AvpExcepCollectRequest new sign : " + newSign);
        return newSign;
    }
}
