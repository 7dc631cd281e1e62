/*
 * Carries one JSON array string for the relay upload. getEncryptedBody gzips its UTF-8 bytes and
 * encrypts them through the key manager. computeSign signs the timestamp joined with the same
 * string. buildUrlParams adds appkey, timestamp, sign and a random msg_id.
 */
package com.baidu.security.avp.upload;

import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.GzipUtils;
import com.baidu.security.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class ReplayRequest extends BaseHttpRequest {

    /**
     * Sent and signed exactly as given, so the sign matches the encrypted body.
     */
    private String json;

    public ReplayRequest(String jsonString){
        json = jsonString;
    }

    public byte[] getEncryptedBody() {
        byte[] compressBlock = null;
        try {
            compressBlock = GzipUtils.compress(json.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            FileTools.logError(e);
        } catch (IOException e) {
            FileTools.logError(e);
        }
        // If compression fails, compressBlock stays null and null is passed to cecEncData.
        return CloudInfo5KeysMgr.getInstance().cecEncData(compressBlock);
    }

    public String buildUrlParams() {
        StringBuilder urlParams = new StringBuilder();
        urlParams.append("?appkey=" + getAppKey());
        urlParams.append("&timestamp=" + getTimestamp());
        urlParams.append("&sign=" + getSign());
        // A new UUID is made on each call, so two calls produce two different msg_id values.
        String uuid = UUID.randomUUID().toString();
        urlParams.append("&msg_id=" + uuid);

        return  urlParams.toString();
    }

    @Override
    public String computeSign() {
        // Timestamp "T" and json "[...]" give "T[...]".
        String stringbuilder = getTimestamp() + json;
        LogUtil.logNotice("AvpReplayRequest", " AvpReplayRequest before sign, s : " + stringbuilder);
        String newSign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(stringbuilder);
        LogUtil.logNotice("AvpReplayRequest", "AvpReplayRequest new sign : " + newSign);
        return newSign;
    }
}
