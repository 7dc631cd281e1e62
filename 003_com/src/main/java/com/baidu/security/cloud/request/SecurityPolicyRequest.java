package com.baidu.security.cloud.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.baidu.security.cloud.AccountInfo;
import com.baidu.security.cloud.common.CloudConstants;
import com.baidu.security.config.ConfigManager;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.common.SdkInfoStore;
import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.util.DeviceInfo;
import com.baidu.security.util.DeviceUtil;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;
import com.baidu.security.util.NetworkUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the signed, encrypted request for the security policy. All request values are captured
 * once in the constructor, so the body and the signature describe the same device state.
 */
public class SecurityPolicyRequest extends BaseHttpRequest {
    private String autoFlag;
    private String completeProducts;
    private String jsonData;
    private String queryData;
    private int vid;

    public SecurityPolicyRequest() {
        // vid, autoFlag and completeProducts go into both the JSON body and the signed string. A
        // change here must keep both in step.
        vid = 1;
        autoFlag = "1";
        completeProducts = "" + collectProductFlags();
        // The same device fields are read twice, once as JSON for the body and once as a flat
        // string for the signature. Both builders skip the same empty values, so their key sets
        // match.
        jsonData = buildJsonParams(AppCtxHolder.getContext(), null);
        queryData = buildQueryParams(AppCtxHolder.getContext(), null);
    }

    // Sets one bit per known product whose package name hash is found among the installed packages.
    private int collectProductFlags() {
        // Each matched hash sets its own bit, so the result lies in 0..15. For example, matches
        // for bit 1 and bit 4 give 5. OR makes repeat matches harmless, and two different hashes
        // share bit 1.
        int i = 0;
        Iterator it = AppCtxHolder.getContext().getPackageManager().getInstalledPackages(0).iterator();
        while (it.hasNext()) {
            String md5String = Md5Util.md5String(((PackageInfo) it.next()).packageName);
            if ("26ce1140c7177b1f2190c55740e872ea".equals(md5String) || "08f75f49a19449334453d03c22f9dc1f".equals(md5String)) {
                i |= 1;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + i);
            } else if ("754a69a85b0eb2523b775aa23c7d3ad3".equals(md5String)) {
                i |= 4;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + i);
            } else if ("6c67d9d1d86054c480c9f26845721c63".equals(md5String)) {
                i |= 2;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + i);
            } else if ("46e1bf2e23820308985670b1922da1bb".equals(md5String)) {
                i |= 8;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + i);
            }
        }
        return i;
    }

    /**
     * Returns null if the stored JSON cannot be parsed or extended. getBytes() uses the platform
     * default charset.
     */
    public byte[] buildPostData() {
        byte[] bArr;
        try {
            JSONObject jSONObject = new JSONObject(jsonData);
            jSONObject.put("compducts", completeProducts);
            jSONObject.put("vid", vid);
            jSONObject.put("auto", autoFlag);
            LogUtil.logNotice(CloudConstants.TAG, "buildHttpPostData post fields : " + jSONObject.length());
            // The body adds compducts, vid and auto to the device fields. computeSign concatenates
            // those same values, so the server can check the body against the sign.
            bArr = CloudInfo5KeysMgr.getInstance().cecEncData(jSONObject.toString().getBytes());
        } catch (JSONException e) {
            FileTools.logError(e);
            bArr = null;
        }
        return bArr;
    }

    /**
     * ecd=1 and type=4 are fixed here and also hard-coded into computeSign. Changing one without
     * the other breaks the signature.
     */
    public String buildUrlQuery() {
        String str = "?appkey=" + getAppKey();
        String str2 = "&timestamp=" + getTimestamp();
        return str + str2 + ("&sign=" + getSign()) + "&ecd=1&type=4";
    }

    @Override
    public String computeSign() {
        // Keys are concatenated with no separators, in alphabetical order: auto, compducts, ecd,
        // type, vid. After them come the x-keys from buildQueryParams, which are also
        // alphabetical. Reordering changes the signed string.
        String str = (((("auto=" + autoFlag + "compducts=" + completeProducts) + "ecd=1") + "type=4") + "vid=" + vid) + this.queryData;
        // The timestamp is prepended, so the sign is valid only with the timestamp sent in the
        // same query.
        String str2 = getTimestamp() + str;
        LogUtil.logNotice(CloudConstants.TAG, " SecurityPolicyRequest before sign, s length : " + str2.length());
        String cecGetHttpSign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(str2);
        LogUtil.logNotice(CloudConstants.TAG, "SecurityPolicyRequest new sign : " + cecGetHttpSign);
        return cecGetHttpSign;
    }

    /**
     * If any getter throws, the fields added so far are kept and returned. The result is never
     * null, and an empty object yields "{}".
     */
    private static String buildJsonParams(Context context, JSONObject jSONObject) {
        try {
            if (jSONObject == null) {
                jSONObject = new JSONObject();
            }
            // Each optional field is added only when non-empty. The same check must stay in
            // buildQueryParams so the signature lists the same keys.
            if (!TextUtils.isEmpty(DeviceUtil.getAndroidId(context))) {
                jSONObject.put("xanid", DeviceUtil.getAndroidId(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getAppVersion())) {
                jSONObject.put("xav", DeviceInfo.getAppVersion());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getBuildInc())) {
                jSONObject.put("xbuildinc", DeviceInfo.getBuildInc());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getBuildNoNew())) {
                jSONObject.put("xbuildnonew", DeviceInfo.getBuildNoNew());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getDpi(context))) {
                jSONObject.put("xdpi", DeviceInfo.getDpi(context));
            }
            if (!TextUtils.isEmpty(Md5Util.md5String(context.getPackageName()))) {
                jSONObject.put("xfrom", Md5Util.md5String(context.getPackageName()));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getHigh(context))) {
                jSONObject.put("xhigh", DeviceInfo.getHigh(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIe(context))) {
                // xie and xis are encrypted before being sent. buildQueryParams encrypts them the
                // same way, so the signed text matches the body.
                jSONObject.put("xie", ConfigManager.getInstance().encrypt(DeviceInfo.getIe(context), false));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIns(context))) {
                jSONObject.put("xins", DeviceInfo.getIns(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIs(context))) {
                jSONObject.put("xis", ConfigManager.getInstance().encrypt(DeviceInfo.getIs(context), false));
            }
            if (!TextUtils.isEmpty(new AccountInfo(context).getLc())) {
                jSONObject.put("xlc", new AccountInfo(context).getLc());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getModel(context))) {
                jSONObject.put("xmodel", DeviceInfo.getModel(context));
            }
            if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(context))) {
                jSONObject.put("xnnt", NetworkUtils.getNetworkType(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getPlatform())) {
                jSONObject.put("xplatform", DeviceInfo.getPlatform());
            }
            if (!TextUtils.isEmpty(DeviceUtil.getCarrierName(context))) {
                jSONObject.put("xpname", DeviceUtil.getCarrierName(context));
            }
            if (!TextUtils.isEmpty(DeviceUtil.getEncryptedDeviceId(context))) {
                jSONObject.put("xsdkid", DeviceUtil.getEncryptedDeviceId(context));
            }
            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getVersionCode())) {
                jSONObject.put("xsdkvcode", SdkInfoStore.getInstance().getVersionCode());
            }
            // xsdkvd and xv are added without an emptiness check, so they are always present.
            // buildQueryParams does the same.
            jSONObject.put("xsdkvd", SdkInfoStore.getInstance().getVersionDesc());
            if (!TextUtils.isEmpty(DeviceInfo.getSignMd5(context))) {
                jSONObject.put("xsignmd5", DeviceInfo.getSignMd5(context));
            }
            if (!TextUtils.isEmpty(new AccountInfo(context).getToken())) {
                jSONObject.put("xtoken", new AccountInfo(context).getToken());
            }
            jSONObject.put("xv", DeviceInfo.getVersion(context));
            if (!TextUtils.isEmpty(DeviceInfo.getVendor(context))) {
                jSONObject.put("xvendor", DeviceInfo.getVendor(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getVersionName(context))) {
                jSONObject.put("xvn", DeviceInfo.getVersionName(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getWidth(context))) {
                jSONObject.put("xwidth", DeviceInfo.getWidth(context));
            }
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return jSONObject.toString();
    }

    /**
     * Produces "key=value" pairs joined with no separators, in the same order and with the same
     * skips as buildJsonParams. For example, "xanid=abcxav=1.0…". On an exception the partial
     * string built so far is returned.
     */
    private static String buildQueryParams(Context context, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // An optional prefix is placed in front of the device fields. The constructor passes
            // null, so none is added.
            if (!TextUtils.isEmpty(str)) {
                stringBuilder.append(str);
            }
            if (!TextUtils.isEmpty(DeviceUtil.getAndroidId(context))) {
                stringBuilder.append("xanid=");
                stringBuilder.append(DeviceUtil.getAndroidId(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getAppVersion())) {
                stringBuilder.append("xav=");
                stringBuilder.append(DeviceInfo.getAppVersion());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getBuildInc())) {
                stringBuilder.append("xbuildinc=");
                stringBuilder.append(DeviceInfo.getBuildInc());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getBuildNoNew())) {
                stringBuilder.append("xbuildnonew=");
                stringBuilder.append(DeviceInfo.getBuildNoNew());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getDpi(context))) {
                stringBuilder.append("xdpi=");
                stringBuilder.append(DeviceInfo.getDpi(context));
            }
            if (!TextUtils.isEmpty(Md5Util.md5String(context.getPackageName()))) {
                stringBuilder.append("xfrom=");
                stringBuilder.append(Md5Util.md5String(context.getPackageName()));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getHigh(context))) {
                stringBuilder.append("xhigh=");
                stringBuilder.append(DeviceInfo.getHigh(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIe(context))) {
                stringBuilder.append("xie=");
                stringBuilder.append(ConfigManager.getInstance().encrypt(DeviceInfo.getIe(context), false));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIns(context))) {
                stringBuilder.append("xins=");
                stringBuilder.append(DeviceInfo.getIns(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIs(context))) {
                stringBuilder.append("xis=");
                stringBuilder.append(ConfigManager.getInstance().encrypt(DeviceInfo.getIs(context), false));
            }
            if (!TextUtils.isEmpty(new AccountInfo(context).getLc())) {
                stringBuilder.append("xlc=");
                stringBuilder.append(new AccountInfo(context).getLc());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getModel(context))) {
                stringBuilder.append("xmodel=");
                stringBuilder.append(DeviceInfo.getModel(context));
            }
            if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(context))) {
                stringBuilder.append("xnnt=");
                stringBuilder.append(NetworkUtils.getNetworkType(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getPlatform())) {
                stringBuilder.append("xplatform=");
                stringBuilder.append(DeviceInfo.getPlatform());
            }
            if (!TextUtils.isEmpty(DeviceUtil.getCarrierName(context))) {
                stringBuilder.append("xpname=");
                stringBuilder.append(DeviceUtil.getCarrierName(context));
            }
            if (!TextUtils.isEmpty(DeviceUtil.getEncryptedDeviceId(context))) {
                stringBuilder.append("xsdkid=");
                stringBuilder.append(DeviceUtil.getEncryptedDeviceId(context));
            }
            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getVersionCode())) {
                stringBuilder.append("xsdkvcode=");
                stringBuilder.append(SdkInfoStore.getInstance().getVersionCode());
            }
            // Appended even when the value is empty or null, matching the unconditional put in
            // buildJsonParams.
            stringBuilder.append("xsdkvd=");
            stringBuilder.append(SdkInfoStore.getInstance().getVersionDesc());
            if (!TextUtils.isEmpty(DeviceInfo.getSignMd5(context))) {
                stringBuilder.append("xsignmd5=");
                stringBuilder.append(DeviceInfo.getSignMd5(context));
            }
            if (!TextUtils.isEmpty(new AccountInfo(context).getToken())) {
                stringBuilder.append("xtoken=");
                stringBuilder.append(new AccountInfo(context).getToken());
            }
            // Unconditional, like xv in buildJsonParams, so the key always appears in the signed
            // string.
            stringBuilder.append("xv=");
            stringBuilder.append(DeviceInfo.getVersion(context));
            if (!TextUtils.isEmpty(DeviceInfo.getVendor(context))) {
                stringBuilder.append("xvendor=");
                stringBuilder.append(DeviceInfo.getVendor(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getVersionName(context))) {
                stringBuilder.append("xvn=");
                stringBuilder.append(DeviceInfo.getVersionName(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getWidth(context))) {
                stringBuilder.append("xwidth=");
                stringBuilder.append(DeviceInfo.getWidth(context));
            }
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return stringBuilder.toString();
    }
}
