/*
 * Runs two server exchanges: uploading cached scan results, and checking for or installing a newer
 * local virus library. reportCloudSpeed takes the unuploaded results from ScanCacheManager, posts
 * them through CloudSpeedRequest, and marks them uploaded only when the reply is non-empty.
 * queryVirusLibraryUpdateInfo and checkLibUpdate both post a LibUpdateRequest to upgradeUrl,
 * decrypt the reply with CloudInfo5KeysMgr and parse it with parseUpdateResponse. The first only
 * reports whether a newer version exists and how large it is. The second downloads, extracts and
 * MD5-checks the library, then records it in EngineConfig. Each network step sets a per-thread
 * traffic tag and clears it in a finally block.
 */
package com.baidu.security.engine.cloud;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.net.HttpClient;
import com.baidu.security.net.TrafficStatsUtils;
import com.baidu.security.net.request.UrlConfig;
import com.baidu.security.engine.acs.cache.ScanCacheManager;
import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.engine.acs.model.AcsLocalVirusLibLatestInfo;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.util.ArchiveUtil;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.JsonUtil;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;
import com.baidu.security.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;

public class LibUpdateChecker {

    /**
     * These static fields are evaluated once, when the class is first loaded, from the UrlConfig
     * values at that moment.
     */
    public static String upgradeUrl = UrlConfig.getBaseUrl() + "v1/security/upgrade";
    public static String serverUrl = UrlConfig.getCloudSpeedUrl();

    private HttpClient httpClient;
    private ScanCacheManager engineManager;
    private EngineConfig engineConfig;

    public LibUpdateChecker() {
        engineConfig = new EngineConfig(AppCtxHolder.getContext());
        httpClient = new HttpClient();
        engineManager = ScanCacheManager.getInstance();
    }

    public void reportCloudSpeed() {
        // The map's keys are passed back to markUploaded after a successful post. Its values are
        // what gets serialized into the upload.
        Map idToJsonObject = engineManager.getUnuploadedResults();
        if (idToJsonObject.size() == 0)
            return;
        LogUtil.logNotice("AcsHttpEngine", "acsCloudSpeed idToJsonObject size " + idToJsonObject.size());

        JSONArray jsonArray = NetworkUtil.buildUploadJsonDefault(AppCtxHolder.getContext(), idToJsonObject.values());
        // When buildUploadJsonDefault returns null, nothing is sent and the results stay
        // unuploaded for a later call.
        if (jsonArray != null) {
            try {
                CloudSpeedRequest request = new CloudSpeedRequest(jsonArray.toString());
                String response = httpClient.post(serverUrl + request.buildQueryString(), request.getPostData());
                LogUtil.logNotice("AcsHttpEngine", "acsCloudSpeed jsonArray : " + jsonArray.toString());
                LogUtil.logNotice("AcsHttpEngine", "acsCloudSpeed response :  " + response);
                // Any non-empty reply counts as success, and its body is not parsed. If an
                // exception occurs, the results stay unmarked and the next call sends them again.
                if (!TextUtils.isEmpty(response)) {
                    engineManager.markUploaded(idToJsonObject.keySet());
                }
            } catch (Exception e) {
                FileTools.logError(e);
            }
        }
    }

    /**
     * Always returns an info object. If the reply is empty, httpStatus stays unset and the other
     * fields keep their defaults. Otherwise httpStatus is 0, the size is 0 when there is no url or
     * is queried from the url, and hasUpdate is true only when the server vid is strictly greater
     * than the local one. For example, local 5 against server 5 gives false, and against server 6
     * gives true. Exceptions from the post propagate after the tag is cleared.
     */
    public AcsLocalVirusLibLatestInfo queryVirusLibraryUpdateInfo(LibUpdateRequest request) throws IOException, NetworkErrorException, InterruptedException, NullPointerException {
        AcsLocalVirusLibLatestInfo info = new AcsLocalVirusLibLatestInfo();
        LogUtil.logNotice("AcsHttpEngine", "queryLocalVirusLibraryUpdateInfo url : " + upgradeUrl + request.buildQueryString());
        LibUpdateResponse response = null;
        try {
            // Tag 131077 labels the update-query traffic for traffic stats. The finally block
            // clears it even when the post throws.
            TrafficStatsUtils.setThreadTag(131077);
            String httpPostResponse = httpClient.post(upgradeUrl + request.buildQueryString(), request.buildPostData());
            if (!TextUtils.isEmpty(httpPostResponse)) {
                String unEncryptedHttpPostResponse = CloudInfo5KeysMgr.getInstance().cecDecData(httpPostResponse.getBytes());
                LogUtil.logNotice("AcsHttpEngine", "queryLocalVirusLibraryUpdateInfo encryptedResponse : " + httpPostResponse);
                LogUtil.logNotice("AcsHttpEngine", "queryLocalVirusLibraryUpdateInfo unEncryptedResponse : " + unEncryptedHttpPostResponse);
                response = parseUpdateResponse(unEncryptedHttpPostResponse);
                info.setHttpStatus(0);
            }
        } finally {
            TrafficStatsUtils.clearThreadTag();
        }
        if (response == null) {
            return info;
        }
        info.setName(response.getName());
        if (TextUtils.isEmpty(response.getUrl())) {
            info.setSize(0L);
        } else {
            info.setSize(httpClient.queryDownloadFileSize(response.getUrl(), (String) null));
        }

        LogUtil.logNotice("AcsHttpEngine", "queryLocalVirusLibraryUpdateInfo local vid : " + request.getVid() + ", response vid : " + response.getVid());
        if (request.getVid() >= response.getVid()) {
            info.setHasUpdate(false);
        } else {
            info.setHasUpdate(true);
        }
        return info;
    }

    /**
     * Returns 1 when the new library is installed and -2 when the local vid is already at least
     * the server vid. Returns -3 when an automatic check must wait for Wi-Fi. Returns -1 for an
     * empty reply, a missing url, or a failed download, extraction or MD5 check. Exceptions from
     * the post or the download are rethrown to the caller.
     */
    public int checkLibUpdate(LibUpdateRequest request) throws NetworkErrorException, IOException, NullPointerException, InterruptedException {
        LogUtil.logNotice("AcsHttpEngine", "checkLibUpdate url : " + upgradeUrl + request.buildQueryString());
        LibUpdateResponse response = null;
        try {
            TrafficStatsUtils.setThreadTag(131077);
            String httpPostResponse = httpClient.post(upgradeUrl + request.buildQueryString(), request.buildPostData());
            if (!TextUtils.isEmpty(httpPostResponse)) {
                String unEncryptedHttpPostResponse = CloudInfo5KeysMgr.getInstance().cecDecData(httpPostResponse.getBytes());
                LogUtil.logNotice("AcsHttpEngine", "checkLibUpdate encryptedResponse : " + httpPostResponse);
                LogUtil.logNotice("AcsHttpEngine", "checkLibUpdate unEncryptedResponse : " + unEncryptedHttpPostResponse);
                response = parseUpdateResponse(unEncryptedHttpPostResponse);
            }
        } finally {
            TrafficStatsUtils.clearThreadTag();
        }
        if (response == null) {
            //Network request failed
            return -1;
        }

        if (request.getVid() >= response.getVid()) {//Local virus library is already up to date
            return -2;
        }

        // This check only applies to automatic requests ("1"). Because networkType defaults to 1,
        // a reply without network_type also holds automatic updates back until Wi-Fi is connected.
        if ("1".equals(request.isAuto()) && response.getNetworkType() == 1 && !NetworkUtil.isWifiConnected(AppCtxHolder.getContext())) {
            return -3;
        }

        if (TextUtils.isEmpty(response.getUrl())) {
            return -1;
        }

        File temp = null;
        try {
            // The archive is downloaded into a temp file in the private SDK directory. Tag 131082
            // separates download traffic from the query traffic.
            temp = File.createTempFile("sig", ".out", AppCtxHolder.getContext().getDir(EngineConfig.sdkDirName, 0));
            TrafficStatsUtils.setThreadTag(131082);
            httpClient.downloadFile(response.getUrl(), null, temp, null);
            if (temp == null || !temp.exists()) {
                return -1;
            }

            // Only the first extracted entry is used. An empty list throws, and the catch below
            // deletes the archive before rethrowing.
            File virusLibFile = (File) ArchiveUtil.extract(AppCtxHolder.getContext(), temp).get(0);
            if (virusLibFile != null && virusLibFile.exists()) {
                String md5Tmp = Md5Util.md5File(virusLibFile);
                if (!TextUtils.isEmpty(md5Tmp) && md5Tmp.equals(response.getMd5())) {//The downloaded virus library is verified
                    // The old backup file is deleted before the current path is moved into the
                    // backup key, so only one previous library is kept. The file that was current
                    // becomes the new backup and is not deleted.
                    File fileBackup = new File(engineConfig.getLocalLibPathBackup());
                    if (fileBackup.exists()) {
                        fileBackup.delete();
                    }

                    engineConfig.setLocalLibPathBackup(engineConfig.getLocalLibPath());
                    engineConfig.setLocalLibPath(virusLibFile.getAbsolutePath());
                    // Stored as a decimal string so that the next LibUpdateRequest can parse it
                    // back into vid.
                    engineConfig.setLocalLibVersion(response.getVid() + "");
                    engineConfig.setLocalLibVersionName(response.getName());

                    if (temp.exists()) {
                        temp.delete();
                    }
                    return 1;
                } else {//The virus library MD5 check error
                    if (temp != null && temp.exists()) {
                        temp.delete();
                    }
                    if (virusLibFile != null && virusLibFile.exists()) {
                        virusLibFile.delete();
                    }
                }
            } else if (temp.exists()) {
                temp.delete();
            }
        } catch (Exception e) {
            if (temp != null && temp.exists()) {
                temp.delete();
            }
            throw e;
        } finally {
            TrafficStatsUtils.clearThreadTag();
        }

        return -1;
    }

    /**
     * Reads each key separately from the decrypted JSON, and a missing key leaves its default: vid
     * 0, null strings, networkType 1. A non-numeric vid is logged and left at 0, which makes
     * checkLibUpdate return -2 for any local version of 0 or more.
     */
    private LibUpdateResponse parseUpdateResponse(String response) {
        LibUpdateResponse acsLibUpdateResponse = new LibUpdateResponse();
        try {
            Object vID = JsonUtil.getJsonValue(response, "vid");
            if (vID != null) {
                acsLibUpdateResponse.setVid(Integer.parseInt(vID.toString()));
            }
        } catch (NumberFormatException e) {
            FileTools.logError(e);
        }

        Object requestId = JsonUtil.getJsonValue(response, "request_id");
        if (requestId != null) {
            acsLibUpdateResponse.setRequestId(requestId.toString());
        }

        Object url = JsonUtil.getJsonValue(response, "url");
        if (url != null) {
            acsLibUpdateResponse.setUrl(url.toString());
        }

        Object md5 = JsonUtil.getJsonValue(response, "md5");
        if (md5 != null) {
            acsLibUpdateResponse.setMd5(md5.toString());
        }

        Object name = JsonUtil.getJsonValue(response, "name");
        if (name != null) {
            acsLibUpdateResponse.setName(name.toString());
        }

        try {
            Object netWorkType = JsonUtil.getJsonValue(response, "network_type");
            if (netWorkType != null) {
                String netTypeValue = netWorkType.toString();
                if (TextUtils.isEmpty(netTypeValue)) {
                    // A network_type that is present but empty is treated as 1, the Wi-Fi-only
                    // value for automatic updates.
                    netTypeValue = "1";
                }
                LogUtil.logNotice("AcsHttpEngine", "parseAcsLibUpdate NetType  : " + netTypeValue);
                acsLibUpdateResponse.setNetworkType(Integer.valueOf(Integer.parseInt(netTypeValue)).intValue());
            }
        } catch (NumberFormatException e) {
            FileTools.logError(e);
        }

        LogUtil.logNotice("AcsHttpEngine", " parseAcsLibUpdate acsLibUpdateResponse : " + acsLibUpdateResponse.toString());
        return acsLibUpdateResponse;
    }
}
