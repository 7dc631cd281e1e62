/*
 * Builds the query string, signature and body for one cloud scan call from a scan type and a
 * parameter string. buildPostBody puts usfl, avscantype and param in a JSON object and passes its
 * bytes through CloudInfo5KeysMgr.cecEncData. buildQuery appends appkey, timestamp and sign from
 * BaseHttpRequest, plus ecd and, unless ConfigManager says to omit it, pgm. computeSign puts the
 * same field values into one string and has CloudInfo5KeysMgr sign it. When a field changes, the
 * body, query and signature must change together.
 */
package com.baidu.security.engine.cloud.http;

import com.baidu.security.config.ConfigManager;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线查杀 http 请求
 */
public class CloudScanRequest extends BaseHttpRequest {

    private String avScanType;
    private String param;

    public CloudScanRequest(String avType, String param) {
        this.avScanType = avType;
        this.param = param;
    }

    /**
     * 组装post报文
     */
    public byte[] buildPostBody() {
        // Stays null if building the JSON throws, because the catch only logs, so the caller can
        // receive a null body.
        byte[] postDataByte = null;
        try {
            JSONObject body = new JSONObject();
            body.put("usfl", "7");
            body.put("avscantype", avScanType);
            body.put("param", param);
            LogUtil.logNotice("CloudScanRequest", "CloudScanRequest  postBody  : " + body.toString());

            long beginTime = System.currentTimeMillis();
            postDataByte = CloudInfo5KeysMgr.getInstance().cecEncData(body.toString().getBytes());
            LogUtil.logNotice("CloudScanRequest", "CloudScanRequest buildHttpPostData cecEncData time  : " + (System.currentTimeMillis() - beginTime));
        } catch (JSONException e) {
            FileTools.logError(e);
        }

        return postDataByte;
    }

    /**
     * 组装查询条件
     */
    public String buildQuery() {
        StringBuilder builder = new StringBuilder();
        builder.append("?appkey=" + getAppKey());
        builder.append("&timestamp=" + getTimestamp());
        builder.append("&sign=" + getSign());
        builder.append("&ecd=1");

        // This pgm condition must match the one in computeSign, or the signed string and the sent
        // query differ.
        if (!ConfigManager.getInstance().omitPgm()) {
            builder.append("&pgm=1");
        }

        return builder.toString();
    }

    /**
     * 计算sign
     */
    @Override
    public String computeSign() {

        // Fields follow the timestamp in name order as name=value with no separators. For example,
        // timestamp 123, type t and param p with pgm kept give
        // 123avscantype=tecd=1param=ppgm=1usfl=7. The ecd and usfl values must equal the ones sent
        // in the query and body.
        String toSignStr = getTimestamp()
                + "avscantype" + "=" + avScanType
                + "ecd" + "=" + 1
                + "param" + "=" + param
                + (!ConfigManager.getInstance().omitPgm() ? "pgm=1" : "")
                + "usfl" + "=" + 7;

        LogUtil.logNotice("CloudScanRequest", " CloudHttpEngine before sign, s : " + toSignStr);

        String sign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(toSignStr);

        LogUtil.logNotice("CloudScanRequest", "CloudHttpEngine new sign : " + sign);

        return sign;
    }

}
