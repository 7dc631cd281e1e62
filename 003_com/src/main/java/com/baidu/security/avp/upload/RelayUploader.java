/*
 * Saves scan results and relays the ones not yet uploaded. relayResults stores the given results
 * through AvpManager and returns when offline. Otherwise it walks the unuploaded results in
 * segments of 50. For each segment it asks AvpManager for relay entries and builds one JSON record
 * per entry: engine version, sig id, rating, virus names, origin and path, plus hashes, package
 * name, version code and install kind for APKs. It writes each record back into its entry and
 * posts the segment as a ReplayRequest. A segment is saved again only after a non-empty response.
 * Engine info is read once in the constructor and reused for every record.
 */
package com.baidu.security.avp.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.security.acs.AcsNative;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.avp.api.model.AvpScanResult;
import com.baidu.security.avp.api.model.AvpThreatInfo;
import com.baidu.security.avp.manager.AvpManager;
import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.engine.ScanListener;
import com.baidu.security.engine.acs.cache.ScanCacheManager;
import com.baidu.security.engine.acs.model.AcsEngineModel;
import com.baidu.security.net.HttpClient;
import com.baidu.security.net.request.UrlConfig;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;
import com.baidu.security.util.NetworkUtil;
import com.baidu.security.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelayUploader {

    /**
     * Public and static, set when the class loads. Every instance posts to whatever value it holds
     * at call time.
     */
    public static String uploadUrl = UrlConfig.getRelayUrl();
    private AvpManager avpManager = AvpManager.getInstance();
    private Context context = AppCtxHolder.getContext();
    private HttpClient httpClient = new HttpClient();

    private AcsEngineModel engineInfo = null;

    public RelayUploader() {
        // The engine info may be null. engine_version then falls back to a single space.
        engineInfo = ScanCacheManager.getInstance().getEngineInfo();
    }

    /**
     * Saves the given results, then uploads the stored ones in segments of 50.
     *
     * @param showResult results to save
     * @param sigid sig id sent for results that carry none
     */
    public void relayResults(List<AvpScanResult> showResult, String sigid) {
        LogUtil.logNotice(ScanConfig.TAG, "=== avpRelay mshowResult : " + showResult.size());
        // Results are saved before the network check, so they are stored even when nothing can be
        // sent.
        avpManager.saveResults(showResult);
        boolean networkAvailable = NetworkUtils.isNetworkConnected(this.context);
        if (!networkAvailable) {
            LogUtil.logNotice(ScanConfig.TAG, "=== avpRelay === Network is not Avaialble  ");
            return;
        }
        ArrayList<AvpScanResult> resultFromDBID = avpManager.getUnuploadedResults();
        LogUtil.logNotice(ScanConfig.TAG, "=== avpRelay === from DB size:" + resultFromDBID.size() + " ; resultFromDBID : " + resultFromDBID.toString());
        if (resultFromDBID == null || resultFromDBID.size() == 0) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ArrayList<JSONObject> datas = new ArrayList<>();
            ArrayList<AvpScanResult> dbResultsCopy = new ArrayList<AvpScanResult>();
            dbResultsCopy.addAll(resultFromDBID);
            if (dbResultsCopy.size() <= 0) {
                return;
            }

            List<AvpScanResult> resultsSegment = new ArrayList<AvpScanResult>();
            List<AvpScanResult> relayInfos = new ArrayList<AvpScanResult>();
            int size = dbResultsCopy.size();
            int count = 0;
            // Lists reset at each multiple of 50, and a segment is flushed at index 49 mod 50 or
            // at the last index. For example, 120 results flush at i=49, 99 and 119, giving
            // segments of 50, 50 and 20 and count 3.
            for (int i = 0; i < size; i++) {
                if (i % 50 == 0) {
                    resultsSegment = new ArrayList<AvpScanResult>();
                    relayInfos = new ArrayList<AvpScanResult>();
                    datas = new ArrayList<JSONObject>();
                }

                resultsSegment.add(dbResultsCopy.get(i));
                if (i == (size - 1) || i % 50 == 49) {
                    count++;//通过count计算调用replay 了几次
                    // Records are built and written into the entries returned here, while the save
                    // after a successful post uses resultsSegment.
                    relayInfos.addAll(avpManager.buildRelayInfos(resultsSegment));
                    LogUtil.logNotice(ScanConfig.TAG, "== avpRelay == segment size " + relayInfos.size() + " ; i " + i + " ; count : " + count);
                    for (AvpScanResult showDataInfo : relayInfos) {
                        // Empty names are skipped. The array is sent only for levels 2, 3 and 4.
                        JSONArray arrary = new JSONArray();
                        if (showDataInfo.getThreatInfos() != null) {
                            for (AvpThreatInfo threatInfo : showDataInfo.getThreatInfos()) {
                                String localvirusname = threatInfo.getName();
                                if (!TextUtils.isEmpty(localvirusname)) {
                                    arrary.put(localvirusname);
                                }
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject();
                            String sigversion = "";
                            if (engineInfo != null && !TextUtils.isEmpty(engineInfo.getEngineVName())) {
                                // The first space-separated token is used only when there are at
                                // least two. "3.2 b7" gives "3.2", while a lone "3.2" gives
                                // nothing and falls back to " ".
                                String[] vnames = engineInfo.getEngineVName().split(" ");
                                if (vnames != null && vnames.length > 1) {
                                    sigversion = vnames[0];
                                }
                            }

                            if (TextUtils.isEmpty(sigversion)) {
                                sigversion = " ";
                            }

                            jsonObject.put("engine_version", sigversion);

                            String sig_id = "";
                            if (showDataInfo.getJsonResult() != null) {
                                // An existing jsonResult is parsed here and later replaced at the
                                // setJsonResult call. If it is not valid JSON, the JSONException
                                // skips the rest of this entry's fields, and the entry is
                                // left out of the upload.
                                JSONObject jsonResult = new JSONObject(showDataInfo.getJsonResult());
                                // fall back to the given sig id when the stored one is empty
                                sig_id = jsonResult.optString("sig_id");
                                if (TextUtils.isEmpty(sig_id)) {
                                    // The stored sig_id is empty here, so the given sigid is sent
                                    // with a trailing space appended. When there is no stored
                                    // result at all, sigid is sent as is.
                                    sig_id = sigid + " ";
                                }
                                jsonObject.put("sig_id", sig_id);
                            } else {
                                jsonObject.put("sig_id", sigid);
                            }

                            // Levels 1 to 4 become the matching rating strings. Levels 2 to 4 also
                            // carry virus_name, and any other level sends an empty rating with no
                            // names.
                            if (showDataInfo.getLevel() == 1) {
                                jsonObject.put("rating", "1");
                            } else if (showDataInfo.getLevel() == 4) {
                                jsonObject.put("rating", "4");
                                jsonObject.put("virus_name", arrary);
                            } else if (showDataInfo.getLevel() == 3) {
                                jsonObject.put("rating", "3");
                                jsonObject.put("virus_name", arrary);
                            } else if (showDataInfo.getLevel() == 2) {
                                jsonObject.put("rating", "2");
                                jsonObject.put("virus_name", arrary);
                            } else {
                                jsonObject.put("rating", "");
                            }
                            //以上是传关于rating的信息
                            String scanFeedback2Server = "1";//scanFeedback2Server 现在默认传1
                            jsonObject.put("scan_feedback", scanFeedback2Server);
                            jsonObject.put("path", "" + showDataInfo.getPath());

                            // An earlier stored result keeps its own "from" value, which is "" if
                            // that key is absent. Without one, "2" is sent when the JSON text of
                            // the name array contains "Deep" anywhere, otherwise "1".
                            if (showDataInfo.getJsonResult() != null) {
                                String reuslt = showDataInfo.getJsonResult();
                                JSONObject jsonReuslt = new JSONObject(reuslt);
                                String from = jsonReuslt.optString("from");
                                jsonObject.put("from", "" + from);
                            } else {
                                if (arrary.toString().contains("Deep")) {
                                    jsonObject.put("from", "2");
                                } else {
                                    jsonObject.put("from", "1");
                                }
                            }

                            // The suffix check is case-sensitive, so ".APK" paths take the
                            // TYPE_OTHER branch.
                            if (showDataInfo.getPath().endsWith(".apk")) {
                                jsonObject.put("type", ScanListener.TYPE_APK);
                                String md5File = Md5Util.md5File(new File(showDataInfo.getPath()));
                                jsonObject.put("apkmd5", md5File);

                                // The native calls run under the AcsNative class lock, so within
                                // this code only one thread uses them at a time. Each APK gets a
                                // fresh instance, initialized with the cache directory. Elements
                                // 0, 1, 2 and 4 of the returned array are sent; element 3 is not
                                // used.
                                synchronized (AcsNative.class) {
                                    AcsNative acsNative = new AcsNative();
                                    acsNative.acsInitialize(context.getCacheDir().getAbsolutePath());
                                    acsNative.acsCertValidate();
                                    String[] key5Grp = acsNative.cecGet5Keys(showDataInfo.getPath());
                                    if (key5Grp != null) {
                                        jsonObject.put("magic_md5", "" + key5Grp[0]);
                                        jsonObject.put("sha1", "" + key5Grp[1]);
                                        jsonObject.put("pkgname", "" + key5Grp[2]);
                                        jsonObject.put("vcode", "" + key5Grp[4]);
                                    }
                                }
                                PackageInfo packageinfo = pm.getPackageArchiveInfo(showDataInfo.getPath(), 0);
                                // The archive's versionCode is used only when the native step left
                                // vcode empty.
                                if (TextUtils.isEmpty(jsonObject.optString("vcode")) && packageinfo != null) {
                                    jsonObject.put("vcode", "" + packageinfo.versionCode);
                                }

                                // The sub_type is decided as follows. If the installed package's
                                // sourceDir equals this path, it is system or user depending on
                                // FLAG_SYSTEM. If it is installed elsewhere or not installed, it
                                // is other. If the archive could not be parsed, no sub_type is
                                // set.
                                if (packageinfo != null) {
                                    try {
                                        PackageInfo pkgInfo = pm.getPackageInfo(packageinfo.packageName, 0);
                                        if (pkgInfo != null) {
                                            if (showDataInfo.getPath().equals(pkgInfo.applicationInfo.sourceDir)) {
                                                if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                                    jsonObject.put("sub_type", ScanListener.SUB_TYPE_SYSTEM);
                                                } else {
                                                    jsonObject.put("sub_type", ScanListener.SUB_TYPE_USER);
                                                }
                                            } else {
                                                jsonObject.put("sub_type", ScanListener.SUB_TYPE_OTHER);
                                            }
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        jsonObject.put("sub_type", ScanListener.SUB_TYPE_OTHER);
                                    }
                                }

                            } else {
                                jsonObject.put("type", ScanListener.TYPE_OTHER);
                                jsonObject.put("sub_type", "");
                            }
                            // The new record replaces the entry's stored result. A later relay of
                            // the same entry therefore reads its sig_id and "from" back from this
                            // record.
                            showDataInfo.setJsonResult(jsonObject.toString());

                        } catch (JSONException e) {
                            FileTools.logError(e);
                            if (ScanConfig.DEBUG) {
                                FileTools.writeToCacheFile(context, "UPLOAD_Error", " " + showDataInfo.toString() + "\r\n");
                            }
                        }

                        // The stored string is parsed again here. If building failed after a valid
                        // older result was parsed, that older string is what gets added.
                        if (!TextUtils.isEmpty(showDataInfo.getJsonResult())) {
                            // An entry whose stored result is not valid JSON is left out of this
                            // segment, and the remaining entries and segments still go ahead.
                            try {
                                JSONObject jsonResult = new JSONObject(showDataInfo.getJsonResult());
                                datas.add(jsonResult);
                            } catch (JSONException e) {
                                FileTools.logError(e);
                            }
                        }
                        LogUtil.logNotice(ScanConfig.TAG, "uploadAllShowResult from  level : " + showDataInfo.getLevel() + " ; path : " + showDataInfo.getPath() + " ; virusname : " + arrary.toString() + " ; jsonResult : " + showDataInfo.getJsonResult());

                    }
                    // A segment with no records is neither posted nor saved again.
                    if (datas.size() != 0) {
                        LogUtil.logNotice(ScanConfig.TAG, "uploadAllShowResult param : " + datas.toString());
                        // A null array from buildUploadArray skips the post for this segment only.
                        JSONArray jsonArray = NetworkUtil.buildUploadArray(context, datas, "avpRelay");
                        if (jsonArray != null) {
                            LogUtil.logNotice(ScanConfig.TAG, "avpRelay jsonArray : " + jsonArray.toString());
                            try {
                                /**
                                 * post
                                 */
                                ReplayRequest request = new ReplayRequest(jsonArray.toString());
                                String response = httpClient.post(uploadUrl + request.buildUrlParams(), request.getEncryptedBody());
                                LogUtil.logNotice(ScanConfig.TAG, " avpRelay response :  " + response);
                                // Any non-empty response counts as delivery for the whole segment.
                                if (!TextUtils.isEmpty(response)) {
                                    //update results.
                                    avpManager.saveResults(resultsSegment);
                                }
                            } catch (Exception e) {
                                // A failed post is logged and the loop moves on to the next
                                // segment.
                                FileTools.logError(e);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            LogUtil.logNotice(ScanConfig.TAG, e.toString());
            FileTools.logError(e);
        }


    }
}
