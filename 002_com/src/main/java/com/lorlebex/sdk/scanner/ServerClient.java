/*
 * Talks to a scanning server over HttpURLConnection and turns its JSON replies into AppScanResult
 * objects. scanPackages and scanPackage post a JSON body through postJson. They then match the
 * returned 8-character md5 keys to local AppDetailInfo records and attach signature data from the
 * map built by loadVirusDescriptions. checkSdkInfo fetches SDK settings with getResponseBody and
 * caches them in shared preferences, with an expiry taken from Cache-Control; it also downloads
 * the description JSON that loadVirusDescriptions later reads back. Each request carries apiKey in
 * the X-TL-APIKEY header, all but uploadFile apply the configured timeouts, and the static helpers
 * only query connectivity.
 */
package com.lorlebex.sdk.scanner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.lorlebex.sdk.StringUtils;
import com.lorlebex.sdk.model.AppDetailInfo;
import com.lorlebex.sdk.model.AppScanResult;
import com.lorlebex.sdk.data.PrefsHelper;
import com.lorlebex.sdk.data.StaticSignature;
import com.lorlebex.sdk.ngsescan.FileCopier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient {

    /**
     * Timeouts are in milliseconds, as HttpURLConnection expects, and are applied by every request
     * method here except uploadFile.
     */
    int connectTimeout;
    int readTimeout;
    /**
     * Sent as the X-TL-APIKEY header on every request this class makes.
     */
    String apiKey;
    /**
     * Used for all shared preference reads and writes and to locate the files directory for the
     * fallback description file.
     */
    Context context;


    public ServerClient(Context context, int connectTimeout, int readTimeout, String apiKey) {

        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.apiKey = apiKey;
        this.context = context;
    }


    /**
     * scan virus for all apps
     *
     * @param category JSON body posted to the server
     */
	final List<AppScanResult> scanPackages(String url, String category, List<AppDetailInfo> appDetailInfos) throws
			IOException, JSONException, HttpException {
        List<AppScanResult> results = new ArrayList<AppScanResult>();
        // postJson throws HttpException for any status other than 200, so only an empty 200 reply
        // reaches the null branch, and that case returns an empty list.
        String htmlBody = postJson(url, category, connectTimeout, readTimeout);
        if (htmlBody != null) {
            new StringBuilder("Virus Scan results: ").append(htmlBody);
            // parseScanResults also adds default results for apps the server omitted, so the list
            // holds at least one entry for every app in appDetailInfos.
            results = parseScanResults(htmlBody, appDetailInfos);
        }
        return results;
    }

    /**
     * Single-app variant: the reply is one JSON object rather than a "pks" array. A result is
     * built only when the reply's md5 matches this app; a mismatch, an empty body or an empty
     * string all return null.
     */
    final AppScanResult scanPackage(String url, String category, AppDetailInfo appDetailInfos) throws
            IOException, JSONException, HttpException {
        String htmlBody = postJson(url, category, connectTimeout, readTimeout);
        AppScanResult result = null;
        if (htmlBody != null) {
            new StringBuilder("NGSEScan result: ").append(appDetailInfos.getMd5())
                    .append(" ").append(htmlBody);
            if (!StringUtils.isEmpty(htmlBody)) {
                JSONObject json = new JSONObject(htmlBody);
                // The server identifies apps by an 8-character key cut from the 32-character md5:
                // characters 0-2, 15-16 and 29-31. For md5 "0123456789abcdef0123456789abcdef" the
                // key is "012" + "f0" + "def" = "012f0def". A shorter md5 throws
                // StringIndexOutOfBoundsException.
                String md5FromPhone = appDetailInfos.getMd5().substring(0, 3) + appDetailInfos.getMd5().substring(15, 17)
                        + appDetailInfos.getMd5().substring(29, 32);
                // The key is compared case-insensitively with the reply's "md5", and getString
                // throws JSONException if that field is absent.
                if (md5FromPhone.equalsIgnoreCase(json.getString("md5"))) {
                    Map<String, StaticSignature> mapStaticSignature = loadVirusDescriptions(context);
                    int vid = json.isNull("vid") ? -1 : json.getInt("vid");
                    // vid is -1 when the server sends null; if no description has key "-1" (or the
                    // server's vid is unknown), staticSig is null and the signature fields below are
                    // left unset.
                    StaticSignature staticSig = mapStaticSignature.get(Integer.toString(vid));
                    result = new AppScanResult(appDetailInfos.getPackageName(), appDetailInfos.getMd5());
                    result.setAppName(appDetailInfos.getAppName());
                    result.setSizeInBytes(appDetailInfos.getSizeInBytes());
                    result.setSystemApp(appDetailInfos.isSystemApp());
                    result.setCertSha1(appDetailInfos.getCertSha1());
                    // Unlike parseScanResults, which reads dp from the reply, this path sets the
                    // dp flag to 1 whatever the server sent and leaves the up flag unset.
                    result.setDpFlag(1);
                    if (staticSig != null) {
                        result.setVirusName(staticSig.getName());
                        result.setScore(staticSig.getScore());
                        result.setDescriptions(new String[]{staticSig.getDescriptionZh(), staticSig.getDescriptionEn()});
                        result.setCategories(new String[]{staticSig.getCategoryZh(), staticSig.getCategoryEn()});
                    }
                }
            }
        } else {
            new StringBuilder("NGSEScan failed: ").append(appDetailInfos.getMd5());
        }
        return result;
    }

    /**
     * check SDK information from server, then save to sharedPreference
     */
    public boolean checkSdkInfo(String url){
        // getResponseBody stores the expiry in epoch seconds. With the default 0 the first call
        // fetches; until the stored time passes, the method returns true with no network access.
        Long sdkInfoExpire = PrefsHelper.getLong(context, "sdk_info_expire", 0L);
        Long now = System.currentTimeMillis() / 1000;
        if(now >= sdkInfoExpire) {
            new StringBuilder("sdk info url: ").append(url);
            try {
                // getResponseBody also returns null for a non-200 status or a reply without a
                // Cache-Control header, and either case counts as failure.
                String json = getResponseBody(url, connectTimeout, readTimeout);
                if (json == null){
                    return false;
                }
                new StringBuilder("Check SDK Info").append(json);
                // The settings are saved before the description fetch, so a later failure there
                // leaves the new settings and expiry in place.
                saveSdkInfo(json);
                new AssetHelper().updateFromServerResponse(context, json);

                JSONObject sdkInfo = new JSONObject(json);
                if (!sdkInfo.isNull("desc")) {
                    JSONObject descObject = sdkInfo.getJSONObject("desc");
                    if (descObject == null) return true;
                    // getString throws JSONException when "url" is absent. The outer handler then
                    // returns false, even though the settings are already saved.
                    String descUrl = descObject.getString("url");
                    new StringBuilder("desc Url from server:").append(descUrl);
                    try {
                        // An IOException from the description download is swallowed and the method
                        // still returns true. A null result from fetchContent is passed to
                        // saveDesc as is.
                        String descJSON = fetchContent(descUrl, connectTimeout, readTimeout);
                        saveDesc(descJSON);
                    } catch (IOException e){
                        // ignore
                    }
                }


            } catch (IOException e) {
                new StringBuilder("check SDK info IOException: ").append(url).append(" ").append(e.getMessage());
                return false;
            } catch (JSONException e) {
                new StringBuilder("check SDK info JSONException: ").append(url).append(" ").append(e.getMessage());
                return false;
            }
        }

        return true;
    }


    /**
     * Stores api_version, which optString turns into an empty string when absent. It then flattens
     * the "stat" array into a comma-terminated list: ["a","b"] becomes "a,b,", and a null or
     * absent "stat" gives an empty string.
     */
    private void saveSdkInfo(String body) throws JSONException {
        JSONObject sdkInfo = new JSONObject(body);

        //save api version
        String apiVersion = sdkInfo.optString("api_version");
        PrefsHelper.putString(context, "sdk_info_api_version", apiVersion);

        // save field
        JSONArray statArr = new JSONArray();
        if (!sdkInfo.isNull("stat")) {
            statArr = sdkInfo.optJSONArray("stat");
        }

        StringBuilder fieldBuilder = new StringBuilder();
        for(int i =0; i < statArr.length(); ++i) {
            fieldBuilder.append(statArr.get(i)).append(",");
        }
        PrefsHelper.putString(context, "extra_info_field", fieldBuilder.toString());
        PrefsHelper.putBoolean(context, "extra_info_sent", false);
    }

    /**
     * use method GET to fetch response body
     */
    private String getResponseBody(String urlString, int connectTimeout, int readTimeout) throws IOException {
        // Unlike fetchContent, a 200 reply without a Cache-Control header yields null. When the
        // header holds "=", the expiry is written to preferences before the body is read, so it is
        // kept even if reading then fails.
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("X-TL-APIKEY", apiKey);

        try {
            int HttpResult = conn.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                //no cache, ignore
                String expire = conn.getHeaderField("Cache-Control");
                if (expire == null) return null;
                // Only the part after the first "=" up to the next "," is parsed, e.g. "max-age=3600"
                // or "max-age=3600, public" sets expiry to now + 3600 s.
                if (expire.contains("=")) {
                    // A non-numeric value such as "max-age=abc" throws NumberFormatException,
                    // which the IOException and JSONException handlers in checkSdkInfo do not
                    // catch.
                    int secondsExpire = Integer.valueOf(expire.split("=")[1].split(",")[0].trim());
                    Long expiryTime = System.currentTimeMillis() / 1000 + secondsExpire;
                    PrefsHelper.putLong(context, "sdk_info_expire", expiryTime);
                }
                InputStream in = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (in == null) return null;

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;

                // Lines are rejoined with "\n", so a non-empty result always ends in a newline and
                // any "\r\n" endings become "\n".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                reader.close();
                if (buffer.length() == 0) return null;
                return buffer.toString();
            }
            return null;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Plain GET used for the description file. It returns the body for status 200, returns null
     * for any other status or an empty body, and ignores cache headers.
     */
    private String fetchContent(String urlString, int connectTimeout, int readTimeout) throws IOException {

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("X-TL-APIKEY", apiKey);
        new StringBuilder("Key: ").append(apiKey);

        try {
            int httpResult = conn.getResponseCode();
            new StringBuilder("response code = ").append(httpResult);
            if (httpResult == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (in == null) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                reader.close();
                if (buffer.length() == 0) {
                    return null;
                }
                String json = buffer.toString();
                new StringBuilder("Return ").append(json);
                return json;
            }
            return null;
        } finally {
            conn.disconnect();
        }
    }


    /**
     * use method GET to get HTTP response code
     */
    private int getStatusCode(String urlString, int connectTimeout, int readTimeout) throws IOException {
        // Only the status line is read; the body is never consumed before the connection is
        // released.
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("X-TL-APIKEY", apiKey);

        int responseCode;
        try {
            responseCode = conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
        new StringBuilder("HTTP GET url: ").append(urlString);

        return responseCode;
    }


    /**
     * @return the response body, or null if it is empty
     * @throws HttpException if the response code is not 200
     */
    private String postJson(String urlString, String postBody, int connectTimeout, int readTimeout) throws IOException,
            HttpException {
        // The body is written as UTF-8, and the writer is closed before getResponseCode, which
        // sends the request. Any status other than 200 raises HttpException carrying the code, so
        // callers see null only for an empty 200 body.
        new StringBuilder("post to ").append(urlString);
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-TL-APIKEY", apiKey);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            out.write(postBody);
            out.close();

            int responseCode = conn.getResponseCode();


            if (responseCode != 200) {
                new StringBuilder("Scan Failed: ").append(responseCode);
                throw new HttpException(responseCode);
            }
            InputStream in = conn.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (in == null) return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            if (buffer.length() == 0) return null;
            return buffer.toString();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }


    /**
     * From JSONObject to AppScanResult, match md5 to find the app
     */
    private List<AppScanResult> parseScanResults(String resp, List<AppDetailInfo> appDetailInfos) throws
            JSONException {
        // Builds the list in three passes. First come entries from the "pks" array, matched to
        // local apps by the short md5 key. Next comes every whitelisted app, and last any app
        // whose full md5 is still absent from the list.
        Map<String, StaticSignature> mapStaticSignature = loadVirusDescriptions(context);

        List<AppScanResult> scanList = new ArrayList<AppScanResult>();
        JSONObject json = new JSONObject(resp);
        JSONArray jsonArray = json.optJSONArray("pks");
        if (jsonArray == null) jsonArray = new JSONArray();

        // optJSONArray returns null when "pks" is absent or not an array; that case is treated
        // as an empty array.
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject tmp = jsonArray.getJSONObject(i);
            // getString throws JSONException for an entry without "md5", which ends the whole
            // parse rather than skipping that entry.
            String md5 = tmp.getString("md5");
            // Entries whose key matches no local app are logged and dropped. If two apps share a
            // key, the first in appDetailInfos wins.
            AppDetailInfo appDetailInfo = findPackageByMd5(md5, appDetailInfos);
            if (appDetailInfo != null) {
                AppScanResult result = new AppScanResult(appDetailInfo.getPackageName(), appDetailInfo.getMd5());
                result.setAppName(appDetailInfo.getAppName());
                result.setSizeInBytes(appDetailInfo.getSizeInBytes());
                result.setSystemApp(appDetailInfo.isSystemApp());
                result.setCertSha1(appDetailInfo.getCertSha1());
                result.setVersionName(appDetailInfo.getVersionName());

                int vid = tmp.isNull("vid") ? -1 : tmp.getInt("vid");

                // Lookup is by the decimal string of vid, matching the keys of the "desc" object
                // loaded in loadVirusDescriptions; an unknown vid yields null and the signature
                // fields are left unset.
                StaticSignature staticSig = mapStaticSignature.get(Integer.toString(vid));
                if (staticSig != null) {
                    result.setVirusName(staticSig.getName());
                    result.setScore(staticSig.getScore());
                    result.setDescriptions(new String[]{staticSig.getDescriptionZh(), staticSig.getDescriptionEn()});
                    result.setCategories(new String[]{staticSig.getCategoryZh(), staticSig.getCategoryEn()});
                }


                List<String> urls = new ArrayList<String>();
                if (!tmp.isNull("paymentrisk")) {
                    JSONArray piArray = tmp.optJSONArray("paymentrisk");
                    if (piArray != null) {
                        for (int j = 0; j < piArray.length(); ++j) {
                            urls.add(piArray.get(j).toString());
                        }
                    }
                }


                // A missing or null "up" or "dp" maps to 0, true maps to 1 and false to 0.
                // org.json's getBoolean also accepts the strings "true" and "false".
                int up = !tmp.isNull("up") ? (tmp.getBoolean("up") ? 1 : 0) : 0;
                int dp = !tmp.isNull("dp") ? (tmp.getBoolean("dp") ? 1 : 0) : 0;


                result.setUpFlag(up);
                result.setDpFlag(dp);
                scanList.add(result);
            } else {
                Log.e("TL", "package name not found by md5 =" + md5);
            }
        }



        //Add apps flagged as whitelisted
        for (AppDetailInfo appDetailInfo : appDetailInfos) {

            // Whitelisted apps get status 1 and score 1 regardless of any server entry.
            // setWhitelisted still takes effect after the add because the list holds the same
            // object.
            if (appDetailInfo.isWhitelisted()) {
                AppScanResult result = appDetailInfo.toScanResult();
                result.setStatus(1);
                result.setScore(1);
                scanList.add(result);
                result.setWhitelisted(true);
            }
        }
        //Add apps that got no result from the server
        for (AppDetailInfo appDetailInfo : appDetailInfos) {
            // Despite its name, pkgName holds the full md5. It is compared case-insensitively with
            // results already in the list, so apps added by either earlier pass are not added
            // again.
            String pkgName = appDetailInfo.getMd5();
            boolean exist = false;
            for (AppScanResult scanResult : scanList) {
                if (scanResult.getMd5().equalsIgnoreCase(pkgName)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {

                // Apps the server did not report get the same status 1 and score 1 defaults as
                // whitelisted ones, but without the whitelist flag.
                AppScanResult result = appDetailInfo.toScanResult();
                result.setStatus(1);
                result.setScore(1);
                scanList.add(result);
            }
        }
        return scanList;
    }

    /**
     * Linear scan that compares the server key, ignoring case, with the same 8-character slice
     * used in scanPackage. It returns the first match, or null when nothing matches, including for
     * an empty list.
     */
    public static AppDetailInfo findPackageByMd5(String md5FromServer, List<AppDetailInfo> appDetailInfos) {

        for (AppDetailInfo appDetailInfo : appDetailInfos) {
            String md5FromPhone = appDetailInfo.getMd5().substring(0, 3) + appDetailInfo.getMd5().substring(15, 17)
                    + appDetailInfo.getMd5().substring(29, 32);
            if (md5FromPhone.equalsIgnoreCase(md5FromServer)) {
                return appDetailInfo;
            }
        }

        return null;
    }


    public boolean isResourceAvailable(String urlString) throws IOException {
        // True only for status 200. Any other code gives false, and connection failures propagate
        // as IOException.
        int responseCode = getStatusCode(urlString, connectTimeout, readTimeout);
        new StringBuilder("missing res code: ").append(responseCode);
        if (HttpURLConnection.HTTP_OK == responseCode) {
            return true;
        }
        return false;
    }

    /**
     * check if network access is feasible
     */
    public static boolean isNetworkConnected(Context context) {
        // Requires an active network that is both connected and in the CONNECTED state. A missing
        // ConnectivityManager or no active network gives false.
        boolean isNetworkAvailabe = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isNetworkAvailabe = true;

            }
        }
        return isNetworkAvailabe;
    }

    /**
     * Returns true only when the active network is reported as not metered. A missing
     * ConnectivityManager, or any exception thrown by the query, yields false.
     */
    public static boolean isUnmeteredNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            boolean isMetered;
            try {
                isMetered = cm.isActiveNetworkMetered();

            }catch(Exception e){
                new StringBuilder("isWifiAvailable exception:").append(e.getMessage());
                return false;
            }

            return !isMetered;
        }
        return false;
    }



    /**
     * Stores the raw JSON under desc_content, which loadVirusDescriptions reads first, and its
     * "ver" value (empty when absent) under desc_version. JSON that fails to parse stores nothing.
     */
    private void saveDesc(String json) {
        if (!StringUtils.isEmpty(json)) {
            //save to shared preference
            try {
                JSONObject jobj = new JSONObject(json);
                String version = jobj.optString("ver");
                PrefsHelper.putString(context, "desc_version", version);
                PrefsHelper.putString(context, "desc_content", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the cached description JSON from preferences and falls back to virus_id/0.json in
     * the app files directory when none is cached. The expected shape is {"desc": {"<vid>":
     * {"name", "score", "desc": {zh, en}, "cat": {zh, en}}}}. The map is keyed by those vid
     * strings, matching the Integer.toString(vid) lookups in the scan methods.
     */
    public static Map<String, StaticSignature> loadVirusDescriptions(Context context) {
        Map<String, StaticSignature> virusDescriptions = new HashMap<String, StaticSignature>();

        String descJson = PrefsHelper.getString(context, "desc_content", "");
        if (descJson.equals("")) {
            String filePath = context.getFilesDir().getAbsolutePath() + "/virus_id/0.json";
            descJson = FileCopier.readToString(filePath);
        }

        JSONObject json;

        // JSON that fails to parse is only printed, so callers get whatever entries were added
        // before the failure, possibly an empty map.
        try {
            json = new JSONObject(descJson);
            JSONObject descJsonObj = json.optJSONObject("desc");

            Iterator<String> itr = descJsonObj.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                if (descJsonObj.get(key) instanceof JSONObject) {
                    JSONObject descJson_tmp = (JSONObject) (descJsonObj.get(key));
                    // Entries whose name is absent or null are skipped, and score falls back to -1
                    // when it is missing or null.
                    if (!descJson_tmp.isNull("name")) {
                        String name = descJson_tmp.isNull("name") ? "Unknown" : descJson_tmp.getString("name");
                        StaticSignature ss = new StaticSignature(name);
                        ss.setScore(descJson_tmp.isNull("score") ? -1 : descJson_tmp.getInt("score"));
                        // A missing "desc" or "cat" object, or a missing language key, throws
                        // JSONException; the remaining text fields of that entry are left unset and
                        // the entry is still kept.
                        try {
                            JSONObject desc = descJson_tmp.getJSONObject("desc");
                            ss.setDescriptionZh(desc.getString("zh"));
                            ss.setDescriptionEn(desc.getString("en"));
                            JSONObject cat = descJson_tmp.getJSONObject("cat");
                            ss.setCategoryZh(cat.getString("zh"));
                            ss.setCategoryEn(cat.getString("en"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        virusDescriptions.put(key, ss);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return virusDescriptions;
    }

    /**
     * Builds a multipart/form-data body by hand: one part per params entry, then a part named
     * "file", then the raw file bytes and the closing boundary. The file part's filename is
     * fileFieldName, or the file's own name when that is null or blank. Returns the HTTP status
     * code without reading the body.
     */
    public int uploadFile(Map<String, String> params, String fileFieldName, File uploadFile, String uploadUrl) throws IOException {
        String fileName = uploadFile.getName();
        if (fileFieldName == null || fileFieldName.trim().equals("")) {
            fileFieldName = fileName;
        }

        //write content in head
        StringBuilder textEntity = new StringBuilder();
        // For key "a" and value "1", each part is "--" plus BOUNDARY and CRLF, a
        // Content-Disposition line with name="a", a blank line, then "1" and CRLF.
        for (String key : params.keySet()) {
            textEntity.append("--").append(BOUNDARY).append("\r\n");
            textEntity.append("Content-Disposition: form-data; " + "name=\"" + key + "\"" + "\r\n");
            textEntity.append("\r\n");
            textEntity.append(params.get(key) + "\r\n");
        }
        textEntity.append("--").append(BOUNDARY).append("\r\n");
        textEntity.append("Content-Disposition: form-data; " + "name=\"file\"; " + "filename=\"" + fileFieldName + "\"" + "\r\n");
        textEntity.append("Content-Type: application/json\r\n");
        textEntity.append("\r\n");
        System.out.println(textEntity.toString());

        byte[] header = textEntity.toString().getBytes("UTF-8");
        //ending boundary
        String bundarys = "\r\n--" + BOUNDARY + "--\r\n";
        byte[] tail = bundarys.getBytes("UTF-8");
        URL url = null;
        url = new URL(uploadUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        /* Android 4.4+ */
        if (Build.VERSION.SDK_INT >= 19) {
            // setFixedLengthStreamingMode(long) exists only from API 19. In this mode the bytes
            // written below (header, file, tail) must add up exactly to the declared length, so
            // the file must not change size during the upload.
            conn.setFixedLengthStreamingMode(header.length + uploadFile.length() + tail.length);
        }
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + BOUNDARY);
        conn.setRequestProperty("Content-Length", String.valueOf(header.length + uploadFile.length() + tail.length));
        conn.setRequestProperty("X-TL-APIKEY", apiKey);
        conn.setDoOutput(true);
        OutputStream out = null;
        InputStream in = null;
        try {
            out = conn.getOutputStream();
            in = new FileInputStream(uploadFile);
            //write headers
            out.write(header);
            //write data
            byte[] buffer = new byte[1024];

            int len;
            // Copies the file in 1024-byte chunks; read returns -1 at end of file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            //write tailer
            out.write(tail);
            in.close();
            out.close();
            //examine response
            return conn.getResponseCode();
        } finally {
            // Closing again in finally releases the streams and connection when a write or the
            // response read throws.
            if (in != null) in.close();
            if (out != null) out.close();
            conn.disconnect();
        }

    }

	/**
	 * Separator used in the Content-Type header and between parts. It must not appear inside the
	 * parameter values or the file data.
	 */
	private static final String BOUNDARY = "----WebKitFormBoundaryT1HoybnYeFOGFlBR";


}
