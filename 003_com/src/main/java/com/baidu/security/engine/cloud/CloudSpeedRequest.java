/*
 * Uploads collected scan results to the cloud-speed endpoint as one signed, compressed and
 * encrypted request. The caller passes the JSON text to the constructor. buildQueryString adds the
 * app key, timestamp, sign and a message id to the URL. getPostData produces the encrypted body,
 * and computeSign derives the sign from the timestamp and payload through CloudInfo5KeysMgr.
 */
package com.baidu.security.engine.cloud;

import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.GzipUtils;
import com.baidu.security.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class CloudSpeedRequest extends BaseHttpRequest {

    private String payload;

    public CloudSpeedRequest(String payload) {
        this.payload = payload;
    }

    /**
     * Gzips the UTF-8 bytes and then encrypts them. If encoding or compression fails, the
     * exception is only logged and null is handed to cecEncData.
     */
    public byte[] getPostData() {
        LogUtil.logNotice("AcsCloudSpeedRequest", " AcsCloudSpeedRequest post : " + payload);
        byte[] enData = null;
        try {
            enData = GzipUtils.compress(payload.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            FileTools.logError(e);
        } catch (IOException e) {
            FileTools.logError(e);
        }
        return CloudInfo5KeysMgr.getInstance().cecEncData(enData);
    }

    public String buildQueryString() {
        String appkey = "?appkey=" + getAppKey();
        String timestamp = "&timestamp=" + getTimestamp();
        String sign = "&sign=" + getSign();
        // A new random UUID is generated on each call, so two calls on the same request produce
        // different msg_id values.
        String msgid = "&msg_id=" + UUID.randomUUID().toString();
        return appkey + timestamp + sign + msgid;
    }

    @Override
    public String computeSign() {
        // The timestamp is joined directly to the payload with no separator. For example,
        // timestamp 1500 with payload "[]" gives "1500[]".
        String s = getTimestamp() + payload;
        LogUtil.logNotice("AcsCloudSpeedRequest", " AcsCloudSpeedRequest before sign, s : " + s);
        String newSign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(s);
        LogUtil.logNotice("AcsCloudSpeedRequest", "AcsCloudSpeedRequest new sign : " + newSign);
        return newSign;
    }
}
