/*
 * Sends one cloud scan request and turns the reply into results keyed by file. cloudScan posts the
 * request's body to the scan endpoint with its signed query string, passes the reply through
 * CloudInfo5KeysMgr.cecDecData, and hands the trimmed text to parseScanResult. The parser first
 * builds three id-to-code tables from the response's behavior, style and action arrays. For each
 * data entry it then builds a CloudScanResult, matching every listed name against the viruses
 * array and translating that virus's id lists through the tables. Each result is stored under the
 * entry's apk_md5 value.
 */
package com.baidu.security.engine.cloud.http;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.baidu.security.net.HttpClient;
import com.baidu.security.net.request.UrlConfig;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.engine.cloud.result.CloudScanResult;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.JsonUtil;
import com.baidu.security.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云查杀 httpclient的使用
 */
public class CloudHttpEngine {

    private static final String TAG = "CloudHttpEngine";

    /**
     * Both URLs are concatenated once, when the class is initialised, from UrlConfig.getBaseUrl();
     * they are public and non-final, so they can be reassigned from outside.
     */
    public static String SCAN_URL = UrlConfig.getBaseUrl() + "v3/security/scan";
    public static String VIRUSES_URL = UrlConfig.getBaseUrl() + "v1/security/viruses";

    /**
     * httpClient
     */
    private HttpClient httpClient;

    /**
     * Each engine owns its own HttpClient, and close() cancels that client.
     */
    public CloudHttpEngine() {
        // 初始化httpClient
        httpClient = new HttpClient();
    }

    /**
     * 连接云查杀服务器，进行联网查杀
     *
     * @param request 云查杀请求
     * @throws InterruptedException   interrupt exception
     * @throws IOException            云查杀请求 IOException
     * @throws NetworkErrorException  httpClient 访问失败
     * @throws NullPointerException   null pointer exception
     */
    public Map<String, CloudScanResult> cloudScan(CloudScanRequest request)
            throws InterruptedException, IOException, NetworkErrorException, NullPointerException {

        long beginTime = System.currentTimeMillis();
        // The query string from buildQuery begins with '?' and is appended directly to SCAN_URL;
        // the body bytes come from buildPostBody.
        String cloudResponse = httpClient.post(SCAN_URL + request.buildQuery(), request.buildPostBody());

        LogUtil.logNotice(TAG, " cloudScan before decode :  " + (System.currentTimeMillis() - beginTime) + " , cloudResponse : " + cloudResponse);

        Map<String, CloudScanResult> resultMap = null;
        // A null or empty reply skips decoding and parsing, so the method returns null, whereas a
        // reply that parses to nothing returns an empty map.
        if (!TextUtils.isEmpty(cloudResponse)) {
            // getBytes() converts the reply text with the platform default charset before it is
            // decoded.
            String new_data = CloudInfo5KeysMgr.getInstance().cecDecData(cloudResponse.getBytes());
            LogUtil.logNotice(TAG, " cloudScan after decode :  " + (System.currentTimeMillis() - beginTime));

            // The null check keeps trim from throwing; a null value is still passed on to
            // parseScanResult.
            if (new_data != null) {
                new_data = new_data.trim();
            }
            LogUtil.logNotice(TAG, " cloudScan decode response :  " + new_data);

            resultMap = parseScanResult(new_data);
        }

        LogUtil.logNotice(TAG, " cloudScan parseCloudScanResult :  " + (System.currentTimeMillis() - beginTime));

        return resultMap;
    }

    /**
     * 关闭httpClient
     */
    public void close() {
        httpClient.cancel();
    }


    /**
     * 解析云扫描结果
     **/
    private Map<String, CloudScanResult> parseScanResult(String new_data) {
        // The map is created before parsing so that a JSONException caught below still returns the
        // entries completed before the failure.
        Map<String, CloudScanResult> resultMap = new HashMap<String, CloudScanResult>();

        try {
            // The decoded text must be a JSON object whose "response" object holds the behavior,
            // style, action, data and viruses arrays read below.
            JSONObject response = (JSONObject) JsonUtil.getJsonValue(new_data, "response");

            HashMap<String, String> behaviorContentMap = new HashMap<String, String>();
            // Each lookup table maps an id string to its code string, and a repeated id keeps the
            // later code. A missing or empty array leaves its table empty, so no items of that
            // kind are resolved later.
            JSONArray behaviorArray = JsonUtil.getJsonArray(response, "behavior");
            if (behaviorArray != null && behaviorArray.length() > 0) {
                for (int i = 0; i < behaviorArray.length(); i++) {
                    JSONObject jsonObject = behaviorArray.getJSONObject(i);
                    behaviorContentMap.put(JsonUtil.getJsonString(jsonObject, "id"), JsonUtil.getJsonString(jsonObject, "code"));
                }
            }
            LogUtil.logNotice(TAG, " parseCloudScanResult behaviorMap : " + behaviorContentMap.toString());

            HashMap<String, String> styleContentMap = new HashMap<String, String>();
            JSONArray styleArray = JsonUtil.getJsonArray(response, "style");
            if (styleArray != null && styleArray.length() > 0) {
                for (int i = 0; i < styleArray.length(); i++) {
                    JSONObject jsonObject = styleArray.getJSONObject(i);
                    styleContentMap.put(JsonUtil.getJsonString(jsonObject, "id"), JsonUtil.getJsonString(jsonObject, "code"));
                }
            }
            LogUtil.logNotice(TAG, " parseCloudScanResult styleMap : " + styleContentMap.toString());

            HashMap<String, String> actionContentMap = new HashMap<String, String>();
            JSONArray actionArray = JsonUtil.getJsonArray(response, "action");
            if (actionArray != null && actionArray.length() > 0) {
                for (int i = 0; i < actionArray.length(); i++) {
                    JSONObject jsonObject = actionArray.getJSONObject(i);
                    actionContentMap.put(JsonUtil.getJsonString(jsonObject, "id"), JsonUtil.getJsonString(jsonObject, "code"));
                }
            }
            LogUtil.logNotice(TAG, " parseCloudScanResult actionMap : " + actionContentMap.toString());

            // Each element of data becomes one CloudScanResult.
            JSONArray dataArray = JsonUtil.getJsonArray(response, "data");
            for (int i = 0; i < dataArray.length(); i++) {
                CloudScanResult scanResult = new CloudScanResult();

                //  解析magicMd5
                JSONObject jsonObject = dataArray.getJSONObject(i);
                String apk_md5 = JsonUtil.getJsonString(jsonObject, "apk_md5");
                scanResult.setMagicMd5(apk_md5);

                // A missing, empty or non-numeric level leaves levelInt at 0; for example "abc"
                // logs the NumberFormatException and the result gets level 0.
                String level = JsonUtil.getJsonString(jsonObject, "level");
                int levelInt = 0;
                if (!TextUtils.isEmpty(level)) {
                    try {
                        levelInt = Integer.valueOf(level);
                    } catch (NumberFormatException e) {
                        FileTools.logError(e);
                    }
                }

                scanResult.setLevel(levelInt);

                JSONArray namesArray = JsonUtil.getJsonArray(jsonObject, "names");
                String virusesName;

                // Each listed name is resolved on its own, so names ["A","B"] can add up to two
                // threat entries for this file, and a name with no match in viruses adds none.
                for (int j = 0; j < namesArray.length(); j++) {
                    try {
                        virusesName = namesArray.getString(j);
                        // 循环virusesArray，将namesArray的JSONObject找出来
                        try {
                            // This inner catch takes any exception for the current name. For
                            // example, a non-numeric rating makes parseInt throw, that threat is
                            // logged and skipped, and the loop moves on to the next name.
                            JSONArray virusesArray = JsonUtil.getJsonArray(response, "viruses");
                            for (int k = 0; k < virusesArray.length(); k++) {
                                JSONObject virusesObject = virusesArray.getJSONObject(k);
                                String name = JsonUtil.getJsonString(virusesObject, "name");

                                // 找到圈中的数据
                                if (name.equals(virusesName)) {
                                    String rating = JsonUtil.getJsonString(virusesObject, "rating");
                                    JSONArray riskJsonArray = JsonUtil.getJsonArray(virusesObject, "risk");
                                    JSONArray privacyJsonArray = JsonUtil.getJsonArray(virusesObject, "privacy");
                                    JSONArray actionJsonArray = JsonUtil.getJsonArray(virusesObject, "action");
                                    JSONArray styleJsonArray = JsonUtil.getJsonArray(virusesObject, "style");
                                    JSONArray behaviorJsonArray = JsonUtil.getJsonArray(virusesObject, "behavior");

                                    CloudThreatInfo threatInfo = new CloudThreatInfo();
                                    threatInfo.setName(name);
                                    threatInfo.setRating(Integer.parseInt(rating));

                                    threatInfo.getRisks().clear();
                                    // Risk and privacy strings are copied as they arrive, unlike
                                    // actions, styles and behaviors, which are translated through
                                    // the tables.
                                    for (int l = 0; l < riskJsonArray.length(); l++) {
                                        threatInfo.getRisks().add(riskJsonArray.getString(l));
                                    }
                                    threatInfo.getPrivacies().clear();
                                    for (int l = 0; l < privacyJsonArray.length(); l++) {
                                        threatInfo.getPrivacies().add(privacyJsonArray.getString(l));
                                    }
                                    threatInfo.getActions().clear();
                                    for (int l = 0; l < actionJsonArray.length(); l++) {
                                        // An id with no table entry, or with an empty code, is
                                        // dropped; for example ids ["1","9"] with table {"1":"x"}
                                        // give actions ["x"].
                                        String actionContent = actionContentMap.get(actionJsonArray.getString(l));
                                        if (!TextUtils.isEmpty(actionContent)) {
                                            threatInfo.getActions().add(actionContent);
                                        }
                                    }
                                    LogUtil.logNotice(TAG, " parseCloudScanResult actionIntJsonArray : " + actionJsonArray.toString());
                                    LogUtil.logNotice(TAG, " parseCloudScanResult action1 : " + threatInfo.toString());
                                    threatInfo.getStyles().clear();
                                    for (int l = 0; l < styleJsonArray.length(); l++) {
                                        String styleContent = styleContentMap.get(styleJsonArray.getString(l));
                                        if (!TextUtils.isEmpty(styleContent)) {
                                            threatInfo.getStyles().add(styleContent);
                                        }
                                    }
                                    LogUtil.logNotice(TAG, " parseCloudScanResult styleAIntJsonArray : " + styleJsonArray.toString());
                                    LogUtil.logNotice(TAG, " parseCloudScanResult style1 : " + threatInfo.toString());
                                    threatInfo.getBehaviors().clear();
                                    for (int l = 0; l < behaviorJsonArray.length(); l++) {
                                        String behaviorContent = behaviorContentMap.get(behaviorJsonArray.getString(l));
                                        if (!TextUtils.isEmpty(behaviorContent)) {
                                            threatInfo.getBehaviors().add(behaviorContent);
                                        }
                                    }
                                    LogUtil.logNotice(TAG, " parseCloudScanResult behaviorIntJsonArray : " + behaviorJsonArray.toString());
                                    LogUtil.logNotice(TAG, " parseCloudScanResult behavior1 : " + threatInfo.toString());
                                    // The threat is added only after all of its lists are filled,
                                    // so a failure anywhere above leaves it out.
                                    scanResult.getThreatInfos().add(threatInfo);
                                    LogUtil.logNotice(TAG, " parseCloudScanResult before final : " + threatInfo.toString());
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            FileTools.logError(e);
                        }
                    } catch (JSONException e) {
                        // A JSONException while reading a name ends the whole parse. The current
                        // file's result is not stored, later data entries are skipped, and only
                        // the files completed so far are returned.
                        FileTools.logError(e);
                        return resultMap;
                    }
                }

                LogUtil.logNotice(TAG, " parseCloudScanResult final : " + scanResult.toString());
                // Results are keyed by apk_md5, so two entries with the same value leave only the
                // later one in the map.
                resultMap.put(apk_md5, scanResult);
            }
        } catch (JSONException e) {
            FileTools.logError(e);
        }

        return resultMap;
    }

}
