package com.baidu.security.capability;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.security.cloud.request.SecurityPolicyResponse;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.SharedPreferencesCompat;

/**
 * Scan policy of the engine: which engines run, how results are filtered, and the caller's
 * options. Values live in the private preferences file "avp_security_policy", so they can be
 * set ahead of a scan (for example by a test) and survive restarts.
 * <ul>
 * <li>multi_engine_mode: bit 1 cloud, bit 2 ACS, bit 4 BDE; default 7, all three</li>
 * <li>av_scan_mode: ACS scan mode; default 1</li>
 * <li>av_scan_filter: lowest level reported as a risk; default 2, or 3 when low risks are
 * hidden</li>
 * <li>scan_region, size_limit, sample_wanted, use_cache: see the getters</li>
 * </ul>
 */
public final class SecurityCapabilityManager {

    private static final String TAG = "SecurityCapabilityManager";
    private static final String PREFS = "avp_security_policy";

    private static final String KEY_MULTI_ENGINE_MODE = "multi_engine_mode";
    private static final String KEY_AV_SCAN_MODE = "av_scan_mode";
    private static final String KEY_AV_SCAN_FILTER = "av_scan_filter";
    private static final String KEY_SCAN_REGION = "scan_region";
    private static final String KEY_SIZE_LIMIT = "size_limit";
    private static final String KEY_SAMPLE_WANTED = "sample_wanted";
    private static final String KEY_USE_CACHE = "use_cache";
    private static final String KEY_SHOW_LOWRISK = "show_lowrisk";
    private static final String KEY_USE_BDE = "use_bde";
    private static final String KEY_USE_EXPERIENCE = "use_experience";
    private static final String KEY_FIRST_PULL_SUCCESS = "first_policy_pull_success";

    private static final SecurityCapabilityManager INSTANCE = new SecurityCapabilityManager();

    private volatile Context appContext;
    private volatile String lc;
    private volatile String token;

    private SecurityCapabilityManager() {
    }

    /**
     * Returns the manager; the preferences are read through the context given last.
     */
    public static SecurityCapabilityManager getInstance(Context context) {
        if (context != null) {
            INSTANCE.appContext = context.getApplicationContext();
        }
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Engines of a scan: bit 1 cloud, bit 2 ACS, bit 4 BDE. BDE is left out when the caller turned
     * it off.
     */
    public int getMultiEngineMode() {
        int mode = prefs().getInt(KEY_MULTI_ENGINE_MODE, 7);
        if (!prefs().getBoolean(KEY_USE_BDE, true)) {
            mode &= ~4;
        }
        return mode;
    }

    /**
     * Scan mode passed to the ACS engine.
     */
    public int getAvScanMode() {
        return prefs().getInt(KEY_AV_SCAN_MODE, 1);
    }

    /**
     * Lowest level that counts as a risk; results between 1 and this level are reported as safe.
     */
    public int getAvScanFilter() {
        return prefs().getInt(KEY_AV_SCAN_FILTER, prefs().getBoolean(KEY_SHOW_LOWRISK, true) ? 2 : 3);
    }

    /**
     * Region code of the scan policy; 0 when none was given.
     */
    public int getScanRegion() {
        return prefs().getInt(KEY_SCAN_REGION, 0);
    }

    /**
     * Largest file size in bytes that the local engine scans while offline, as text; "" for no
     * limit.
     */
    public String getSizeLimit() {
        return prefs().getString(KEY_SIZE_LIMIT, "");
    }

    /**
     * Whether cached verdicts may be used.
     */
    public boolean isCacheEnabled() {
        return prefs().getBoolean(KEY_USE_CACHE, true);
    }

    /**
     * Whether the server is asked which virus samples it wants; off by default.
     */
    public boolean isSampleWantedEnabled() {
        return prefs().getBoolean(KEY_SAMPLE_WANTED, false);
    }

    /**
     * Whether a policy has been fetched from the server.
     */
    public boolean isFirstPolicyPullSuccess() {
        return prefs().getBoolean(KEY_FIRST_PULL_SUCCESS, false);
    }

    /**
     * Fetches the scan policy from the server and stores it. The project names no policy
     * endpoint, so there is nothing to fetch: the stored policy stays and null is returned, which
     * callers read as "no new policy".
     *
     * @param force fetch even if a policy was fetched recently
     * @return the new policy, or null when none was fetched
     */
    public SecurityPolicyResponse fetchPolicy(boolean force) {
        LogUtil.logNotice(TAG, "fetchPolicy force : " + force + " , no policy server, keep stored policy");
        return null;
    }

    public void setShowLowrisk(boolean showLowrisk) {
        put(KEY_SHOW_LOWRISK, showLowrisk);
    }

    public void setUseBdeEngine(boolean useBdeEngine) {
        put(KEY_USE_BDE, useBdeEngine);
    }

    public void setOpenUseExperience(boolean openUseExperience) {
        put(KEY_USE_EXPERIENCE, openUseExperience);
    }

    public void setScanUsedCache(boolean scanUsedCache) {
        put(KEY_USE_CACHE, scanUsedCache);
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private void put(String key, boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(key, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }
}
