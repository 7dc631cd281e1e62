/*
 * Abstract base for scan engines that sets up process-wide SDK state. The constructor loads stored
 * preferences into the static flags in SecurityFlags and into the SdkInfoStore singleton, and
 * looks up the shared SecurityCapabilityManager. init then copies the caller's options, timeouts
 * and the "lc" and "token" values into that manager and store. Subclasses call uploadAvpThrowable
 * to report an exception from a background thread, using the version data that the constructor
 * stored.
 */
package com.baidu.security.avp;

import android.content.Context;

import com.baidu.security.avp.api.AvpEngineParam;
import com.baidu.security.avp.api.IAvpScanEngine;
import com.baidu.security.avp.api.pref.AvpSdkPreference;
import com.baidu.security.avp.upload.ExceptionUploader;
import com.baidu.security.capability.SecurityCapabilityManager;
import com.baidu.common.AppCtxHolder;
import com.baidu.security.common.SdkInfoStore;
import com.baidu.security.engine.config3.ScanConfig;
import com.baidu.security.config.SecurityFlags;
import com.baidu.security.net.BackgroundExecutor;
import com.baidu.security.net.ConnConfig;
import com.baidu.security.util.FileTools;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.NetworkUtil;

import java.util.Map;

public abstract class BaseAvpEngine implements IAvpScanEngine {
    protected Context mContext;

    protected SecurityCapabilityManager mSecurityCapalityMgr;
    private static final String PARAM_KEY_LC = "lc";
    private static final String PARAM_KEY_TOKEN = "token";

    private AvpSdkPreference avpSdkPreference;

    public BaseAvpEngine(final Context context) {
        // Only the application context is kept, so the engine does not hold on to a shorter-lived
        // context that the caller passed in.
        mContext = context.getApplicationContext();
        AppCtxHolder.init(mContext);
        avpSdkPreference = new AvpSdkPreference(mContext);
        //apk扫描是否为debug模式
        SecurityFlags.debuggable = avpSdkPreference.getDegbugable();
        //apk扫描云端连接域名
        SecurityFlags.serverDomain = avpSdkPreference.getServerDomain();
        // Concatenating with "" turns each preference value into the String form that SdkInfoStore
        // stores.
        SdkInfoStore.getInstance().setVersionCode(avpSdkPreference.getSdkVCode() + "");
        SdkInfoStore.getInstance().setVersionName(avpSdkPreference.getSdkVName() + "");
        SdkInfoStore.getInstance().setCloudInfoAlgorithm(avpSdkPreference.getCloudInfoAlgorithm() + "");
        // This is the same shared manager that StandardAvpScanTask obtains, so settings made
        // through init reach every scan task.
        mSecurityCapalityMgr = SecurityCapabilityManager.getInstance(context);
    }

    @Override
    public void init(Context context, final AvpEngineParam params, final Map<String, String> maps) {
        // A null params skips all configuration, and maps is ignored too, because it is only read
        // inside this branch.
        if (null != params) {
            mSecurityCapalityMgr.setShowLowrisk(params.isShowLowrisk());
            mSecurityCapalityMgr.setUseBdeEngine(params.isUseBdeEngine());
            mSecurityCapalityMgr.setOpenUseExperience(params.isOpenUseExperience());
            mSecurityCapalityMgr.setScanUsedCache(params.isScanUsedCache());
            //网络连接超时时间修改
            ConnConfig.DEFAULT_CONNECT_TIMEOUT = params.getHttpConnTimeOut();
            ConnConfig.DEFAULT_READ_TIMEOUT = params.getHttpReadTimeOut();
            if (maps != null) {
                // A key missing from maps passes null to both the manager and the store.
                mSecurityCapalityMgr.setLc(maps.get(PARAM_KEY_LC));
                SdkInfoStore.getInstance().setLc(maps.get(PARAM_KEY_LC));
                mSecurityCapalityMgr.setToken(maps.get(PARAM_KEY_TOKEN));
                SdkInfoStore.getInstance().setToken(maps.get(PARAM_KEY_TOKEN));
            }
        }
    }

    /**
     * 上传avp级异常
     */
    protected void uploadAvpThrowable(final Throwable t) {
        // When there is no network, the throwable is dropped and nothing is queued for a later
        // upload.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            BackgroundExecutor.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ExceptionUploader uploader = new ExceptionUploader();
                                SdkInfoStore sdkInfo = SdkInfoStore.getInstance();
                                uploader.uploadThrowables(sdkInfo.getVersionDesc(), sdkInfo.getVersionCode(), t);
                            } catch (final Throwable th) {
                                LogUtil.logNotice(ScanConfig.TAG, " uploadAvpThrowable exception  :  " + th.getMessage());
                                FileTools.logError(th);
                            }
                        }
                    }
            );
        }
    }
}
