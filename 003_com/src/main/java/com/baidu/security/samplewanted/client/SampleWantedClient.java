package com.baidu.security.samplewanted.client;

import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.engine.cloud.http.CloudHttpEngine;
import com.baidu.security.net.HttpClient;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.samplewanted.model.SampleWantedInfo;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.JsonUtil;
import com.baidu.security.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the cloud which of the found virus samples it wants uploaded. The request goes to the
 * viruses endpoint ({@link CloudHttpEngine#VIRUSES_URL}) as an encrypted JSON array of
 * {apk_md5, names, size}; the decrypted answer is {"response":{"data":[md5, ...]}}.
 */
public class SampleWantedClient {

    private static final String TAG = "SampleWantedClient";

    /**
     * Returns the magic MD5s the server wants, or null when the query fails. Runs on the calling
     * thread.
     *
     * @param infos    the found samples
     * @param scanType scan type sent with the query
     */
    public List<String> queryWantedMd5s(List<SampleWantedInfo> infos, int scanType) {
        try {
            JSONArray array = new JSONArray();
            for (SampleWantedInfo info : infos) {
                JSONObject o = new JSONObject();
                o.put("apk_md5", info.getMagicMd5());
                o.put("names", new JSONArray(info.getNames() != null ? info.getNames() : new ArrayList<String>()));
                o.put("size", info.getFileSize());
                array.put(o);
            }
            final String payload = array.toString();
            final String type = String.valueOf(scanType);
            BaseHttpRequest request = new BaseHttpRequest() {
                @Override
                public String computeSign() {
                    return CloudInfo5KeysMgr.getInstance().cecGetHttpSign(getTimestamp() + "type=" + type + payload);
                }
            };
            String url = CloudHttpEngine.VIRUSES_URL + "?appkey=" + request.getAppKey()
                    + "&timestamp=" + request.getTimestamp() + "&sign=" + request.getSign()
                    + "&type=" + type;
            String response = new HttpClient().post(url,
                    CloudInfo5KeysMgr.getInstance().cecEncData(payload.getBytes()));
            if (response == null) {
                return null;
            }
            String text = CloudInfo5KeysMgr.getInstance().cecDecData(response.getBytes());
            LogUtil.logNotice(TAG, "queryWantedMd5s response : " + text);
            Object body = JsonUtil.getJsonValue(text, "response");
            if (!(body instanceof JSONObject)) {
                return null;
            }
            JSONArray data = JsonUtil.getJsonArray((JSONObject) body, "data");
            List<String> md5s = new ArrayList<>();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    md5s.add(data.getString(i));
                }
            }
            return md5s;
        } catch (Exception e) {
            FileTools.logError(e);
            return null;
        }
    }
}
