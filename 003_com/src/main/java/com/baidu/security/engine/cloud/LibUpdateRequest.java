/*
 * Builds the signed, encrypted request that asks the upgrade endpoint for a newer virus library.
 * The constructor captures every input once: the local version from EngineConfig, the auto flag as
 * "1" or "0", a bit mask of installed companion packages, the engine name from ScanCacheManager,
 * and device and SDK parameters. Those parameters are kept twice, as JSON for the body and as a
 * concatenated key=value string for the sign. buildQueryString, computeSign and buildPostData only
 * read these fields, so the request reflects the state at construction. LibUpdateChecker posts
 * with buildQueryString and buildPostData, and reads getVid and isAuto to interpret the reply.
 */
package com.baidu.security.engine.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.security.common.SdkInfoStore;
import com.baidu.security.config.ConfigManager;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.engine.acs.cache.ScanCacheManager;
import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.engine.acs.model.AcsEngineModel;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.util.DeviceInfo;
import com.baidu.security.util.DeviceUtil;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;
import com.baidu.security.util.NetworkUtils;

import java.util.List;

import org.json.JSONObject;

public class LibUpdateRequest extends BaseHttpRequest {

    /**
     * Holds "1" for an automatic check and "0" otherwise. checkLibUpdate compares it against "1".
     */
    private String auto;
    private int vid;
    /**
     * The product mask as a decimal string, for example "9" for bits 1 and 8.
     */
    private String compProducts;
    private String engine;
    private ScanCacheManager engineManager;
    private EngineConfig engineConfig;
    /**
     * JSON text that buildPostData extends into the body.
     */
    private String baseParams;
    /**
     * Unseparated key=value pairs that feed only computeSign.
     */
    private String extraParams;

    public LibUpdateRequest(boolean auto) {
        engineConfig = new EngineConfig(AppCtxHolder.getContext());
        engineManager = ScanCacheManager.getInstance();
        AcsEngineModel acsEngineModel = engineManager.getEngineInfo();

        // A stored version that is not a decimal integer makes parseInt throw
        // NumberFormatException out of the constructor.
        vid = Integer.parseInt(engineConfig.getLocalLibVersion());
        this.auto = auto ? "1" : "0";
        compProducts = computeCompleteProductsMask() + "";

        // engine is set only when the version name splits on spaces into at least two parts. For
        // example, "3.1 20170316" gives "3.1", while "3.1" alone leaves engine null, which then
        // appears as "null" in the query and the sign.
        String engineVName = acsEngineModel.getEngineVName();
        if (!TextUtils.isEmpty(engineVName)) {
            String[] engineVNameArr = engineVName.split(" ");
            if (engineVNameArr != null && engineVNameArr.length > 1) {
                engine = engineVNameArr[0];
            }
        }

        baseParams = buildBaseParamsJson(AppCtxHolder.getContext(), (JSONObject) null);
        extraParams = buildBaseParamsQuery(AppCtxHolder.getContext(), (String) null);
    }

    // Bit mask of installed companion products, matched by package name MD5
    private int computeCompleteProductsMask() {
        // Hashes the name of every installed package and compares it with fixed digests, ORing in
        // one bit per match, with two digests sharing bit 1. The else-if chain means each package
        // sets at most one bit. For example, matches for bit 1 and bit 8 give 9, and no matches
        // give 0.
        PackageManager packageManager = AppCtxHolder.getContext().getPackageManager();
        int completeProdTagFlag = 0;
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            String packageNameMd5 = Md5Util.md5String(packageInfo.packageName);

            if ("26ce1140c7177b1f2190c55740e872ea".equals(packageNameMd5) || "08f75f49a19449334453d03c22f9dc1f".equals(packageNameMd5)) {
                completeProdTagFlag |= 1;
                LogUtil.logNotice("AcsLibUpdateRequest", "appendExtraParams ; completeProd : " + completeProdTagFlag);
            } else if ("754a69a85b0eb2523b775aa23c7d3ad3".equals(packageNameMd5)) {
                completeProdTagFlag |= 4;
                LogUtil.logNotice("AcsLibUpdateRequest", "appendExtraParams ; completeProd : " + completeProdTagFlag);
            } else if ("6c67d9d1d86054c480c9f26845721c63".equals(packageNameMd5)) {
                completeProdTagFlag |= 2;
                LogUtil.logNotice("AcsLibUpdateRequest", "appendExtraParams ; completeProd : " + completeProdTagFlag);
            } else if ("46e1bf2e23820308985670b1922da1bb".equals(packageNameMd5)) {
                completeProdTagFlag |= 8;
                LogUtil.logNotice("AcsLibUpdateRequest", "appendExtraParams ; completeProd : " + completeProdTagFlag);
            }
        }

        return completeProdTagFlag;
    }

    public String isAuto() {
        return auto;
    }

    public int getVid() {
        return vid;
    }

    @Override
    public String computeSign() {
        // The pairs are joined in a fixed order with no separators. For example, auto "0", mask
        // "9", engine "3.1" and vid 5 give "auto=0compducts=9ecd=1engine=3.1type=3vid=5", followed
        // by extraParams, with the timestamp placed in front. The ecd and type values match the
        // constants in buildQueryString.
        String string = "auto=" + auto + "compducts=" + compProducts + "ecd=1engine=" + engine + "type=3vid=" + vid + extraParams;

        long timestamp = getTimestamp();

        String s = timestamp + string;
        LogUtil.logNotice("AcsLibUpdateRequest", "AcsLibUpdateRequest string raws  : " + timestamp + string);
        LogUtil.logNotice("AcsLibUpdateRequest", " AcsLibUpdateRequest before sign, s : " + s);

        String newSign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(s);
        LogUtil.logNotice("AcsLibUpdateRequest", "AcsLibUpdateRequest new sign : " + newSign);
        return newSign;
    }

    /**
     * Copies baseParams, adds compducts, a numeric vid and auto, and encrypts the JSON bytes. Any
     * exception is logged, and whatever data holds at that point is returned, which is null if
     * encryption did not finish.
     */
    public byte[] buildPostData() {
        byte[] data = null;
        try {
            JSONObject json = new JSONObject(baseParams);
            json.put("compducts", compProducts);
            json.put("vid", vid);
            json.put("auto", auto);
            LogUtil.logNotice("AcsLibUpdateRequest", "AcsLibUpdateRequest buildHttpPostData : " + json.toString());
            data = CloudInfo5KeysMgr.getInstance().cecEncData(json.toString().getBytes());
            LogUtil.logNotice("AcsLibUpdateRequest", "AcsLibUpdateRequest buildHttpPostData  data : " + (data == null ? "null" : (Object) Integer.valueOf(data.length)) + " ,  data : " + new String(data));
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return data;
    }

    public String buildQueryString() {
        String appkey = "?appkey=" + getAppKey();
        String timestamp = "&timestamp=" + getTimestamp();
        String sign = "&sign=" + getSign();
        // These constants and the engine value are also folded into computeSign.
        String infoType = "&ecd=1&type=3";
        String engine = "&engine=" + this.engine;
        return appkey + timestamp + sign + infoType + engine;
    }

    /**
     * Starts from baseJson, or a new object when it is null, and adds each device or SDK field
     * only when its value is non-empty. xsdkvd and xv are always added. Device id and IMSI go
     * through ConfigManager.encode before being stored. If an exception occurs, the fields added
     * before it are kept, because the JSON is still returned.
     */
    private static String buildBaseParamsJson(Context context, JSONObject baseJson) {
        try {
            if (baseJson == null) {
                baseJson = new JSONObject();
            }
            if (!TextUtils.isEmpty(DeviceUtil.getAndroidId(context))) {
                baseJson.put("xanid", DeviceUtil.getAndroidId(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getReleaseVersion())) {
                baseJson.put("xav", DeviceInfo.getReleaseVersion());
            }

            if (!TextUtils.isEmpty(DeviceInfo.getBuildIncremental())) {
                baseJson.put("xbuildinc", DeviceInfo.getBuildIncremental());
            }

            if (!TextUtils.isEmpty(DeviceInfo.getDisplay())) {
                baseJson.put("xbuildnonew", DeviceInfo.getDisplay());
            }

            if (!TextUtils.isEmpty(DeviceInfo.getDpi(context))) {
                baseJson.put("xdpi", DeviceInfo.getDpi(context));
            }

            if (!TextUtils.isEmpty(Md5Util.md5String(context.getPackageName()))) {
                baseJson.put("xfrom", Md5Util.md5String(context.getPackageName()));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getScreenHeight(context))) {
                baseJson.put("xhigh", DeviceInfo.getScreenHeight(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getDeviceId(context))) {
                baseJson.put("xie", ConfigManager.getInstance().encode(DeviceInfo.getDeviceId(context), false));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getInstallInfo(context))) {
                baseJson.put("xins", DeviceInfo.getInstallInfo(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getImsi(context))) {
                baseJson.put("xis", ConfigManager.getInstance().encode(DeviceInfo.getImsi(context), false));
            }

            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getLc())) {
                baseJson.put("xlc", SdkInfoStore.getInstance().getLc());
            }

            if (!TextUtils.isEmpty(DeviceInfo.getModel())) {
                baseJson.put("xmodel", DeviceInfo.getModel());
            }

            if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(context))) {
                baseJson.put("xnnt", NetworkUtils.getNetworkType(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getHardwarePlatform())) {
                baseJson.put("xplatform", DeviceInfo.getHardwarePlatform());
            }

            if (!TextUtils.isEmpty(DeviceUtil.getCarrierName(context))) {
                baseJson.put("xpname", DeviceUtil.getCarrierName(context));
            }

            if (!TextUtils.isEmpty(DeviceUtil.getEncryptedDeviceId(context))) {
                baseJson.put("xsdkid", DeviceUtil.getEncryptedDeviceId(context));
            }

            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getSdkVersionCode())) {
                baseJson.put("xsdkvcode", SdkInfoStore.getInstance().getSdkVersionCode());
            }

            // Added without an emptiness check, unlike most fields here.
            baseJson.put("xsdkvd", SdkInfoStore.getInstance().getSdkVd());

            if (!TextUtils.isEmpty(DeviceInfo.getSignatureMd5(context))) {
                baseJson.put("xsignmd5", DeviceInfo.getSignatureMd5(context));
            }

            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getToken())) {
                baseJson.put("xtoken", SdkInfoStore.getInstance().getToken());
            }

            baseJson.put("xv", DeviceInfo.getVersionCode(context));


            if (!TextUtils.isEmpty(DeviceInfo.getManufacturerName(context))) {
                baseJson.put("xvendor", DeviceInfo.getManufacturerName(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getVersionName(context))) {
                baseJson.put("xvn", DeviceInfo.getVersionName(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getScreenWidth(context))) {
                baseJson.put("xwidth", DeviceInfo.getScreenWidth(context));
            }
        } catch (Exception e) {
            FileTools.logError(e);
        }

        return baseJson.toString();
    }

    /**
     * Appends the same fields, in the same order, as key=value pairs with no separator between
     * pairs, for example "xanid=...xav=...". Any non-empty query comes first, and the constructor
     * passes null. The order here shapes the signature input, so reordering changes every sign.
     */
    private static String buildBaseParamsQuery(Context context, String query) {
        StringBuilder baseParams = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(query)) {
                baseParams.append(query);
            }

            if (!TextUtils.isEmpty(DeviceUtil.getAndroidId(context))) {
                baseParams.append("xanid").append("=").append(DeviceUtil.getAndroidId(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getReleaseVersion())) {
                baseParams.append("xav").append("=").append(DeviceInfo.getReleaseVersion());
            }

            if (!TextUtils.isEmpty(DeviceInfo.getBuildIncremental())) {
                baseParams.append("xbuildinc").append("=").append(DeviceInfo.getBuildIncremental());
            }

            if (!TextUtils.isEmpty(DeviceInfo.getDisplay())) {
                baseParams.append("xbuildnonew").append("=").append(DeviceInfo.getDisplay());
            }


            if (!TextUtils.isEmpty(DeviceInfo.getDpi(context))) {
                baseParams.append("xdpi").append("=").append(DeviceInfo.getDpi(context));
            }

            if (!TextUtils.isEmpty(Md5Util.md5String(context.getPackageName()))) {
                baseParams.append("xfrom").append("=").append(Md5Util.md5String(context.getPackageName()));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getScreenHeight(context))) {
                baseParams.append("xhigh").append("=").append(DeviceInfo.getScreenHeight(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getDeviceId(context))) {
                baseParams.append("xie").append("=").append(ConfigManager.getInstance().encode(DeviceInfo.getDeviceId(context), false));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getInstallInfo(context))) {
                baseParams.append("xins").append("=").append(DeviceInfo.getInstallInfo(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getImsi(context))) {
                baseParams.append("xis").append("=").append(ConfigManager.getInstance().encode(DeviceInfo.getImsi(context), false));
            }

            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getLc())) {
                baseParams.append("xlc").append("=").append(SdkInfoStore.getInstance().getLc());
            }

            if (!TextUtils.isEmpty(DeviceInfo.getModel())) {
                baseParams.append("xmodel").append("=").append(DeviceInfo.getModel());
            }

            if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(context))) {
                baseParams.append("xnnt").append("=").append(NetworkUtils.getNetworkType(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getHardwarePlatform())) {
                baseParams.append("xplatform").append("=").append(DeviceInfo.getHardwarePlatform());
            }

            if (!TextUtils.isEmpty(DeviceUtil.getCarrierName(context))) {
                baseParams.append("xpname").append("=").append(DeviceUtil.getCarrierName(context));
            }

            if (!TextUtils.isEmpty(DeviceUtil.getEncryptedDeviceId(context))) {
                baseParams.append("xsdkid").append("=").append(DeviceUtil.getEncryptedDeviceId(context));
            }

            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getSdkVersionCode())) {
                baseParams.append("xsdkvcode").append("=").append(SdkInfoStore.getInstance().getSdkVersionCode());
            }

            // Always appended, matching the unconditional xsdkvd in the JSON.
            baseParams.append("xsdkvd").append("=").append(SdkInfoStore.getInstance().getSdkVd());

            if (!TextUtils.isEmpty(DeviceInfo.getSignatureMd5(context))) {
                baseParams.append("xsignmd5").append("=").append(DeviceInfo.getSignatureMd5(context));
            }

            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getToken())) {
                baseParams.append("xtoken").append("=").append(SdkInfoStore.getInstance().getToken());
            }

            baseParams.append("xv").append("=").append(DeviceInfo.getVersionCode(context));

            if (!TextUtils.isEmpty(DeviceInfo.getManufacturerName(context))) {
                baseParams.append("xvendor").append("=").append(DeviceInfo.getManufacturerName(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getVersionName(context))) {
                baseParams.append("xvn").append("=").append(DeviceInfo.getVersionName(context));
            }

            if (!TextUtils.isEmpty(DeviceInfo.getScreenWidth(context))) {
                baseParams.append("xwidth").append("=").append(DeviceInfo.getScreenWidth(context));
            }
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return baseParams.toString();
    }
}
