/*
 * Builds a signed, encrypted HTTP request that reports device, app and account attributes, plus a
 * bitmask of detected installed packages, to fetch a security policy. The constructor gathers
 * everything once: the product bitmask, the device fields as a JSON string, and the same fields
 * flattened into one unseparated key=value string. buildPostData adds three request fields to the
 * JSON and encrypts it through CloudInfo5KeysMgr as the body. computeSign, which overrides the
 * signing hook of BaseHttpRequest, concatenates the timestamp, those three fields plus the fixed
 * ecd and type values, and the flattened string, then signs the result. buildUrlQuery puts the app
 * key, timestamp and sign into the query string.
 */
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

public class SecurityPolicyRequest extends BaseHttpRequest {
    /**
     * Sent as "auto" in the body and as "auto=" in the signed text; the constructor fixes it to
     * "1".
     */
    private String autoFlag;
    /**
     * Decimal text of the bitmask from collectProductFlags, sent as "compducts"; for example, bits
     * 1 and 4 set gives "5".
     */
    private String completeProducts;
    /**
     * Device fields as JSON text; buildPostData parses it again each time, so this string itself
     * is never modified.
     */
    private String jsonData;
    /**
     * The same device fields flattened into key=value pairs with no separators; this text ends the
     * signed string in computeSign.
     */
    private String queryData;
    /**
     * Sent as "vid" in the body and in the signed text; the constructor sets it to 1.
     */
    private int vid;

    public SecurityPolicyRequest() {
        vid = 1;
        autoFlag = "1";
        // Concatenating with "" turns the int mask into its decimal text, so a mask of 0 becomes
        // "0", not an empty string.
        completeProducts = "" + collectProductFlags();
        // Both builders get null, so buildJsonParams starts from an empty object and
        // buildQueryParams adds no prefix.
        jsonData = buildJsonParams(AppCtxHolder.getContext(), null);
        queryData = buildQueryParams(AppCtxHolder.getContext(), null);
    }

    // Sets one bit per known product whose package name hash is found among the installed packages.
    private int collectProductFlags() {
        // Only package names are compared, by their MD5 hash. The if/else chain lets each package
        // set at most one bit, and OR makes repeats harmless, so the result is always in the range
        // 0 to 15.
        int flags = 0;
        // Flag 0 asks for no extra package details, which is enough because only packageName is
        // read.
        Iterator<PackageInfo> it = AppCtxHolder.getContext().getPackageManager().getInstalledPackages(0).iterator();
        while (it.hasNext()) {
            String md5String = Md5Util.md5String(it.next().packageName);
            // Two different hashes set the same bit 1, so either package marks that product.
            if ("26ce1140c7177b1f2190c55740e872ea".equals(md5String) || "08f75f49a19449334453d03c22f9dc1f".equals(md5String)) {
                flags |= 1;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + flags);
            } else if ("754a69a85b0eb2523b775aa23c7d3ad3".equals(md5String)) {
                flags |= 4;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + flags);
            } else if ("6c67d9d1d86054c480c9f26845721c63".equals(md5String)) {
                flags |= 2;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + flags);
            } else if ("46e1bf2e23820308985670b1922da1bb".equals(md5String)) {
                flags |= 8;
                LogUtil.logNotice(CloudConstants.TAG, "appendExtraParams completeProd : " + flags);
            }
        }
        return flags;
    }

    public byte[] buildPostData() {
        byte[] postData;
        try {
            // Works on a fresh parse of jsonData, so repeated calls add the same three fields
            // without piling up state.
            JSONObject json = new JSONObject(jsonData);
            json.put("compducts", completeProducts);
            json.put("vid", vid);
            json.put("auto", autoFlag);
            LogUtil.logNotice(CloudConstants.TAG, "buildHttpPostData post fields : " + json.length());
            // The JSON text is encoded with the platform default charset, which is UTF-8 on
            // Android, then encrypted; the encrypted bytes become the POST body.
            postData = CloudInfo5KeysMgr.getInstance().cecEncData(json.toString().getBytes());
        } catch (JSONException e) {
            FileTools.logError(e);
            postData = null;
        }
        return postData;
    }

    public String buildUrlQuery() {
        // ecd=1 and type=4 also appear as literals in computeSign's signed text, so changing them
        // here alone would make the signature cover values other than those in the query.
        return "?appkey=" + getAppKey() + "&timestamp=" + getTimestamp() + "&sign=" + getSign() + "&ecd=1&type=4";
    }

    @Override
    public String computeSign() {
        // Fields are written as key=value with no separators, in alphabetical key order (auto,
        // compducts, ecd, type, vid), followed by queryData. With autoFlag "1", completeProducts
        // "0" and vid 1, the prefix is "auto=1compducts=0ecd=1type=4vid=1".
        String signedFields = (((("auto=" + autoFlag + "compducts=" + completeProducts) + "ecd=1") + "type=4") + "vid=" + vid) + this.queryData;
        // The timestamp goes first, before all field text.
        String signText = getTimestamp() + signedFields;
        LogUtil.logNotice(CloudConstants.TAG, " SecurityPolicyRequest before sign, s length : " + signText.length());
        String sign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(signText);
        LogUtil.logNotice(CloudConstants.TAG, "SecurityPolicyRequest new sign : " + sign);
        return sign;
    }

    /**
     * Keys are added in alphabetical order, matching buildQueryParams. Most fields are added only
     * when their getter returns non-empty text, so a missing value drops the key instead of
     * sending an empty string. Each getter is called twice, once for the check and once for the
     * value. Any exception is logged and the JSON built so far is still returned, so the object
     * can be partial. Passing a non-null json appends these fields to it.
     */
    private static String buildJsonParams(Context context, JSONObject json) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            if (!TextUtils.isEmpty(DeviceUtil.getAndroidId(context))) {
                json.put("xanid", DeviceUtil.getAndroidId(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getAppVersion())) {
                json.put("xav", DeviceInfo.getAppVersion());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getBuildInc())) {
                json.put("xbuildinc", DeviceInfo.getBuildInc());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getBuildNoNew())) {
                json.put("xbuildnonew", DeviceInfo.getBuildNoNew());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getDpi(context))) {
                json.put("xdpi", DeviceInfo.getDpi(context));
            }
            if (!TextUtils.isEmpty(Md5Util.md5String(context.getPackageName()))) {
                json.put("xfrom", Md5Util.md5String(context.getPackageName()));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getHigh(context))) {
                json.put("xhigh", DeviceInfo.getHigh(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIe(context))) {
                // The emptiness check looks at the raw value, but what is stored is the value
                // after encryption by ConfigManager; xis below is handled the same way.
                json.put("xie", ConfigManager.getInstance().encrypt(DeviceInfo.getIe(context), false));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIns(context))) {
                json.put("xins", DeviceInfo.getIns(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getIs(context))) {
                json.put("xis", ConfigManager.getInstance().encrypt(DeviceInfo.getIs(context), false));
            }
            // A new AccountInfo is created for both the check and the value; xtoken below does the
            // same.
            if (!TextUtils.isEmpty(new AccountInfo(context).getLc())) {
                json.put("xlc", new AccountInfo(context).getLc());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getModel(context))) {
                json.put("xmodel", DeviceInfo.getModel(context));
            }
            if (!TextUtils.isEmpty(NetworkUtils.getNetworkType(context))) {
                json.put("xnnt", NetworkUtils.getNetworkType(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getPlatform())) {
                json.put("xplatform", DeviceInfo.getPlatform());
            }
            if (!TextUtils.isEmpty(DeviceUtil.getCarrierName(context))) {
                json.put("xpname", DeviceUtil.getCarrierName(context));
            }
            if (!TextUtils.isEmpty(DeviceUtil.getEncryptedDeviceId(context))) {
                json.put("xsdkid", DeviceUtil.getEncryptedDeviceId(context));
            }
            if (!TextUtils.isEmpty(SdkInfoStore.getInstance().getVersionCode())) {
                json.put("xsdkvcode", SdkInfoStore.getInstance().getVersionCode());
            }
            // Unlike the fields around it, xsdkvd has no emptiness check; xv below is handled the
            // same way.
            json.put("xsdkvd", SdkInfoStore.getInstance().getVersionDesc());
            if (!TextUtils.isEmpty(DeviceInfo.getSignMd5(context))) {
                json.put("xsignmd5", DeviceInfo.getSignMd5(context));
            }
            if (!TextUtils.isEmpty(new AccountInfo(context).getToken())) {
                json.put("xtoken", new AccountInfo(context).getToken());
            }
            json.put("xv", DeviceInfo.getVersion(context));
            if (!TextUtils.isEmpty(DeviceInfo.getVendor(context))) {
                json.put("xvendor", DeviceInfo.getVendor(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getVersionName(context))) {
                json.put("xvn", DeviceInfo.getVersionName(context));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getWidth(context))) {
                json.put("xwidth", DeviceInfo.getWidth(context));
            }
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return json.toString();
    }

    /**
     * Mirrors buildJsonParams field for field and in the same order, but appends key= and the
     * value directly with no separator between pairs, for example "xanid=abcxav=2". A non-empty
     * prefix goes first. On any exception the text built so far is returned. Keeping the two
     * builders in step keeps the signed text describing the same fields as the encrypted body.
     */
    private static String buildQueryParams(Context context, String prefix) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(prefix)) {
                stringBuilder.append(prefix);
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
                // As in the JSON form, the check uses the raw value but appends the encrypted one;
                // xis below is handled the same way.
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
            // Appended without a check, so a null description is written as the text "null".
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
            // Also appended unconditionally, like xsdkvd.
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
