/*
 * Sends engine requests to the server and turns the JSON replies into results. scan posts a file's
 * bytes with a ScanRequest query and parses each returned entry into a ScanResult keyed by digest,
 * with ThreatInfo2 details taken from a shared "viruses" list. checkVersion gets the latest engine
 * version with a CheckVersionRequest query. Both calls use one HttpClient, which release cancels.
 */
package com.baidu.security.engine.request;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.baidu.security.engine.result.ScanResult;
import com.baidu.security.net.HttpClient;
import com.baidu.security.net.request.UrlConfig;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.JsonUtil;
import com.baidu.security.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpEngine {

    /**
     * Both URLs are built once when the class loads, from the server URL that UrlConfig returns at
     * that moment.
     */
    private static String scanUrl = UrlConfig.getServerUrl() + "v1/bde/scan";
    private static String checkVersionUrl = UrlConfig.getServerUrl() + "v1/bde/v";
    private HttpClient httpClient;

    public HttpEngine() {
        httpClient = new HttpClient();

    }

    /**
     * Network and I/O exceptions go to the caller; an empty response gives an empty map, not null.
     */
    public Map<String, ScanResult> scan(ScanRequest r) throws InterruptedException, IOException, NetworkErrorException, NullPointerException {
        Map<String, ScanResult> results = new HashMap<String, ScanResult>();
        String uri = scanUrl + r.buildQueryString();
        String response = httpClient.post(uri, r.getFileBytes());
        LogUtil.logNotice("BdeHttpEngine", " bdeScan response :  " + response);
        if (!TextUtils.isEmpty(response)) {
            results = parseScanResponse(response);
        }
        return results;
    }

    public void release() {
        httpClient.cancel();
    }

    /**
     * Any exception outside the per-name block stops parsing, and the map built so far is
     * returned, so a malformed entry drops itself and every entry after it.
     */
    private Map<String, ScanResult> parseScanResponse(String response) {
        Map<String, ScanResult> results = new HashMap<String, ScanResult>();
        try {
            JSONObject json;
            // Expects a reply of the form {"response": {"data": [...], "viruses": [...]}}; each
            // "data" entry names threats by name only.
            json = (JSONObject) JsonUtil.getJsonValue(response, "response");
            JSONArray datas = JsonUtil.getJsonArray(json, "data");
            for (int i = 0; i < datas.length(); i++) {
                ScanResult result = new ScanResult();
                JSONObject d = datas.getJSONObject(i);
                String md5 = JsonUtil.getJsonString(d, "apk_md5");
                result.setMd5(md5);
                String levelStr = JsonUtil.getJsonString(d, "level");
                // An empty or missing level gives 0; a non-numeric one throws and ends the whole
                // parse.
                int level = !TextUtils.isEmpty(levelStr) ? Integer.valueOf(levelStr) : 0;
                JSONArray names = JsonUtil.getJsonArray(d, "names");
                result.setLevel(level);
                // Each name gets its own try block, so a failed lookup for one name is logged and
                // the loop goes on to the next name in the same entry.
                for (int name_count = 0; name_count < names.length(); name_count++) {
                    String name = names.getString(name_count);
                    try {
                        // Look up the details of this threat name in the shared "viruses" list
                        JSONArray viruses = JsonUtil.getJsonArray(json, "viruses");
                        for (int j = 0; j < viruses.length(); j++) {
                            JSONObject virus = viruses.getJSONObject(j);
                            String vName = JsonUtil.getJsonString(virus, "name");
                            // Only the first virus with a matching name is used, because of the
                            // break below.
                            if (vName.equals(name)) {
                                String vRating = JsonUtil.getJsonString(virus, "rating");
                                JSONArray vRisks = JsonUtil.getJsonArray(virus, "risk");
                                JSONArray vPrivacies = JsonUtil.getJsonArray(virus, "privacy");
                                ThreatInfo2 info = new ThreatInfo2();
                                info.setName(vName);
                                // A non-numeric rating throws here, so this name gets no
                                // ThreatInfo2 in the result.
                                info.setRating(Integer.parseInt(vRating));
                                // The new object's lists start empty; clearing them first makes
                                // each list hold only this reply's values.
                                info.getRisks().clear();
                                for (int k = 0; k < vRisks.length(); k++) {
                                    info.getRisks().add(vRisks.getString(k));
                                }
                                info.getPrivacies().clear();
                                for (int k = 0; k < vPrivacies.length(); k++) {
                                    info.getPrivacies().add(vPrivacies.getString(k));
                                }
                                result.getThreatInfos().add(info);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        FileTools.logError(e);
                    }
                }
                // Results are keyed by apk_md5, so a second entry with the same digest replaces
                // the first.
                results.put(md5, result);
            }
        } catch (Exception e1) {
            FileTools.logError(e1);
        }
        return results;
    }

    /**
     * Returns null on any exception, on an empty reply, or when "response" is not a JSON object; a
     * missing "data" field gives "" through optString.
     */
    public String checkVersion(CheckVersionRequest r) {
        String version = null;
        try {
            String uri = checkVersionUrl + r.buildQueryString();
            String response = httpClient.get(uri);
            LogUtil.logNotice("BdeHttpEngine", " checkBdeVersion response :  " + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObj = new JSONObject(response);
                // A missing "response" key throws a JSONException here, which the last catch
                // handles.
                if (jsonObj.get("response") instanceof JSONObject) {
                    JSONObject resObj = jsonObj.getJSONObject("response");
                    version = resObj.optString("data");
                    LogUtil.logNotice("BdeHttpEngine", " checkBdeVersion response version :  " + version);
                }
            }
        } catch (IOException e) {
            FileTools.logError(e);
        } catch (InterruptedException e) {
            FileTools.logError(e);
        } catch (NetworkErrorException e) {
            FileTools.logError(e);
        } catch (NullPointerException e) {
            FileTools.logError(e);
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return version;
    }
}
