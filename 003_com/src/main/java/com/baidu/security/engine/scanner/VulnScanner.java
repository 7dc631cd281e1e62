/*
 * Process-wide singleton that checks for the FakeID and MasterKey flaws, in single APKs through a
 * native scanner and on the device from its Android version. init must run before scanApk, since
 * it creates the shared native scanner and moves the state to idle. getAvpVulnRisks works out the
 * device's flags once from the release string and API level, and caches the sorted risk list in a
 * static field for later calls.
 */
package com.baidu.security.engine.scanner;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.droidsploit.VulnDroidNative;
import com.baidu.security.avp.api.model.AvpVulnRisk;
import com.baidu.security.engine.acs.config.EngineConfig;
import com.baidu.security.util.DeviceInfo;
import com.baidu.security.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VulnScanner implements EngineState {
    /**
     * Static and set only by init; scanApk reads it without a null check, so calling scanApk
     * before init fails.
     */
    private static VulnDroidNative nativeScanner;
    private static volatile VulnScanner instance;
    private static final boolean DEBUG = EngineConfig.DEBUG;
    private static final String LOG_TAG = EngineConfig.TAG;
    /**
     * Starts as not working; only init changes it, to idle.
     */
    private EngineState.State state = EngineState.State.STATE_NOT_WORKING;
    private Context context;

    private VulnScanner(Context context) {
        // Keeps the application context, so the singleton doesn't hold on to the caller's own
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking with volatile on instance.
     */
    public static VulnScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (VulnScanner.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later arguments are ignored.
                    instance = new VulnScanner(context);
                }
            }
        }
        return instance;
    }

    public int scanApk(String apk) {
        String vulnType = null;
        int vulnResult = 0;
        // If native init failed, vulnType stays null and the result is 0.
        if (!nativeScanner.sIsInitFail) {
            vulnType = nativeScanner.vulnScanApk(apk);
        }
        // 1 = FakeID, 2 = MasterKey, 0 = none
        if (!TextUtils.isEmpty(vulnType)) {
            // Lower-casing makes the prefix match ignore case, so "FakeID#x" gives 1 and
            // "MASTERKEY#y" gives 2.
            vulnType = vulnType.toLowerCase();
            if (vulnType.startsWith("fakeid#")) {
                vulnResult = 1;
            } else if (vulnType.startsWith("masterkey#")) {
                vulnResult = 2;
            }
        }
        return vulnResult;
    }

    public boolean init(String sourceDir) {
        nativeScanner = new VulnDroidNative(sourceDir);
        state = EngineState.State.STATE_IDLE;
        return true;
    }

    /**
     * Static, so the device check runs once per process and every instance shares the list.
     */
    private static List<AvpVulnRisk> cachedItems;

    public List<AvpVulnRisk> getAvpVulnRisks() {
        if (cachedItems == null) {
            String brand = DeviceInfo.getBrand().toLowerCase();
            int vulnResult = 0;
            int sdkVersion = Integer.MAX_VALUE;
            int sdkInt = Build.VERSION.SDK_INT;
            try {
                // Turn the release string (e.g. "4.4" or "5") into a three-digit number (440, 500)
                String versionStr = Build.VERSION.RELEASE;
                versionStr = versionStr.replace(".", "");
                sdkVersion = Integer.parseInt(versionStr);
                // The scaling pads short numbers to three digits: "5" gives 5, then 50, then 500;
                // "4.4" gives 44, then 440; "4.4.2" gives 442 unchanged.
                if (sdkVersion <= 10) {
                    sdkVersion *= 10;
                }
                if (sdkVersion <= 100) {
                    sdkVersion *= 10;
                }
            } catch (NumberFormatException e) {
                // On a parse failure sdkVersion stays at Integer.MAX_VALUE, so neither check below
                // can set a flag.
                LogUtil.logNotice(EngineConfig.TAG, " vulnScanOs exception : " + e.getMessage());
            }
            // Bit 2 (MasterKey) needs both a release below 4.4 and an API level below 19.
            if (sdkVersion < 440 && sdkInt < 19) {
                vulnResult = vulnResult | 2;
            }
            // Bit 1 (FakeID) needs both a release below 5.0 and an API level below 21; for example
            // 4.4 on API 19 sets only this bit.
            if (sdkVersion < 500 && sdkInt < 21) {
                vulnResult |= 1;
            }
            if (DEBUG) {
                LogUtil.logNotice(LOG_TAG, "Brand = " + brand + "  sdkVersion = " + sdkVersion + "    Build.VERSION.RELEASE = " + Build.VERSION.RELEASE + "  sdkInt = " + sdkInt + "    vulnResult = " + vulnResult);
            }
            cachedItems = buildItems(vulnResult);
        }
        return cachedItems;
    }

    /**
     * Bit 1 maps to a FakeID item and bit 2 to a MasterKey item; 0 gives an empty list, and the
     * list is sorted by AvpVulnRisk's natural order.
     */
    private List<AvpVulnRisk> buildItems(int vulnResult) {
        List<AvpVulnRisk> ret = new ArrayList<AvpVulnRisk>();
        if ((vulnResult & 1) == 1) {
            ret.add(new AvpVulnRisk("FakeID", 1));
        }
        if ((vulnResult & 2) == 2) {
            ret.add(new AvpVulnRisk("MasterKey", 2));
        }
        Collections.sort(ret);
        return ret;
    }

}
