package com.baidu.security.avp.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.security.avp.api.pref.AvpSdkPreference;
import com.baidu.security.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the scan engine. The engine configuration is one Base64 string of "key=value" lines:
 * <ul>
 * <li>avp_scan_engine_impl: class of the engine, a subclass of BaseAvpEngine with a (Context)
 * constructor</li>
 * <li>avp_runtype: static or dynamic</li>
 * <li>avp_cloudscan_use_cec: cloud key algorithm, 1 Java, 2 CEC, 3 ACS</li>
 * <li>avp_sdk_vname, avp_sdk_vcode: engine SDK version</li>
 * <li>debugable: true for debug logging</li>
 * <li>domain_all: base URL of the scan servers</li>
 * </ul>
 * The values are stored in {@link AvpSdkPreference}, which the engine reads when it is built; a
 * null configuration reuses the one stored last. One engine is kept per process.
 */
public final class AvpScanEngineFactory {

    private static final String TAG = "AvpScanEngineFactory";

    private static final String KEY_ENGINE_IMPL = "avp_scan_engine_impl";
    private static final String KEY_RUNTYPE = "avp_runtype";
    private static final String KEY_CLOUD_ALGORITHM = "avp_cloudscan_use_cec";
    private static final String KEY_SDK_VNAME = "avp_sdk_vname";
    private static final String KEY_SDK_VCODE = "avp_sdk_vcode";
    private static final String KEY_DEBUGABLE = "debugable";
    private static final String KEY_DOMAIN = "domain_all";

    private static final String DEFAULT_ENGINE_IMPL =
            "com.baidu.security.avp.EnterpriseEditionAvpScanEngine";

    private static IAvpScanEngine sEngine;

    private AvpScanEngineFactory() {
    }

    /**
     * Builds (or reuses) the engine and reports the outcome to the listener on the calling thread.
     *
     * @param context any context of the app
     * @param param   Base64 configuration as described above, or null to reuse the stored one
     * @param listener receives start, then success or failure
     */
    public static synchronized void createAVPScanEngine(Context context, String param,
            IAvpScanEngineFactoryListener listener) {
        if (listener != null) {
            listener.onAvpSdkLoadingStart();
        }
        IAvpScanEngine engine = null;
        try {
            AvpSdkPreference preference = new AvpSdkPreference(context.getApplicationContext());
            if (TextUtils.isEmpty(param)) {
                param = preference.getAvpConfigStrCache();
            } else {
                preference.setAvpConfigStrCache(param);
            }
            Map<String, String> config = parse(param);
            storeConfig(preference, config);
            String impl = config.get(KEY_ENGINE_IMPL);
            if (TextUtils.isEmpty(impl)) {
                impl = DEFAULT_ENGINE_IMPL;
            }
            if (sEngine != null && sEngine.getClass().getName().equals(impl)) {
                engine = sEngine;
            } else {
                engine = (IAvpScanEngine) Class.forName(impl).getConstructor(Context.class)
                        .newInstance(context.getApplicationContext());
                sEngine = engine;
            }
            preference.setAvpEditionType(DEFAULT_ENGINE_IMPL.equals(impl)
                    ? AvpSdkPreference.ENTERPRISE_EDITION : AvpSdkPreference.STANDARD_EDITION);
            preference.setIsAvpSdkInit(true);
        } catch (Exception e) {
            LogUtil.logWarning(TAG, "createAVPScanEngine failed : " + e);
            engine = null;
        }
        if (listener != null) {
            if (engine != null) {
                listener.onAvpSdkLoadingSuccess(engine);
            } else {
                listener.onAvpSdkLoadingFail();
            }
        }
    }

    /**
     * Reads the "key=value" lines of the Base64 configuration; an empty or unreadable string gives
     * an empty map.
     */
    private static Map<String, String> parse(String param) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(param)) {
            return map;
        }
        String text;
        try {
            text = new String(Base64.decode(param, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            LogUtil.logWarning(TAG, "bad engine configuration : " + e);
            return map;
        }
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static void storeConfig(AvpSdkPreference preference, Map<String, String> config) {
        if (config.containsKey(KEY_RUNTYPE)) {
            preference.setAvpRuntype(config.get(KEY_RUNTYPE));
        }
        if (config.containsKey(KEY_CLOUD_ALGORITHM)) {
            preference.setCloudInfoAlgorithm(config.get(KEY_CLOUD_ALGORITHM));
        }
        if (config.containsKey(KEY_SDK_VNAME)) {
            preference.setSdkVName(config.get(KEY_SDK_VNAME));
        }
        if (config.containsKey(KEY_SDK_VCODE)) {
            try {
                preference.setSdkVCode(Integer.parseInt(config.get(KEY_SDK_VCODE)));
            } catch (NumberFormatException e) {
                LogUtil.logWarning(TAG, "bad avp_sdk_vcode : " + config.get(KEY_SDK_VCODE));
            }
        }
        if (config.containsKey(KEY_DEBUGABLE)) {
            preference.setDegbugable(Boolean.parseBoolean(config.get(KEY_DEBUGABLE)));
        }
        if (config.containsKey(KEY_DOMAIN)) {
            preference.setServerDomain(config.get(KEY_DOMAIN));
        }
    }
}
