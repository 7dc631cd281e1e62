/*
 * Runs DLNA startup work on an IntentService worker thread. startDlnaService only queues an
 * intent, and onHandleIntent then does the work in order: it initialises RooServer with names
 * built from the device id, starts OpenDlnaService, reports storage and launch statistics, bumps a
 * persisted start counter, and finally starts the HTTP/UDP server manager. reportLaunch
 * initialises SharedPreferenceUtil before incrementStartCount reads from it, so those two calls
 * must keep their order.
 */
package com.baidu.dlna;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.common.DeviceInfoUtil;
import com.baidu.common.LogUtil;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.StorageUtil;
import com.baidu.common.AppCtxHolder;
import com.baidu.network.http.RooHttpServerManager;
import com.baidu.report.ReportHelp;

/**
 * Dlna后台服务的初始化代码
 */
public class DlnaInitIntentService extends IntentService {

    /**
     * Returns at once; the actual work runs later in onHandleIntent, off the caller's thread.
     */
    public static void startDlnaService(Context context) {
        Intent intent = new Intent(context, DlnaInitIntentService.class);
        context.startService(intent);
        LogUtil.i(TAG, "startService");
    }

    public DlnaInitIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    private static final String TAG = "DlnaInitIntentService";

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtil.i(TAG, "onHandleIntent");

        // Both names end with the same device id, so each device gets its own pair of identifiers.
        String friendName = "袋鼠投屏_" + DeviceInfoUtil.getDeviceId();
        String moudleName = "rootv_" + DeviceInfoUtil.getDeviceId();
        String config = "{\"appid\":\"111\",\"appkey\":\"123\"}";
        // RooServer.init keeps only the config from its first call, but it rewrites both names on
        // every call.
        RooServer.instance.init(getApplicationContext(), friendName, moudleName, true, config);

        // 开启服务
        Intent openDlnaService = new Intent(getApplicationContext(), OpenDlnaService.class);
        getApplicationContext().startService(openDlnaService);

        // 统计一下ROM状态
        reportLaunch();

        // 统计一下启动次数
        incrementStartCount();

        // Runs last. A failure to start the HTTP server is caught inside init, so the rest of this
        // method has already completed either way.
        RooHttpServerManager.INSTANCE.init(getApplicationContext());
    }

    private void reportLaunch() {
        SharedPreferenceUtil.INSTANCE.init(getApplicationContext());
        // An empty value means the ratio was never sent. Writing "already" afterwards means the
        // capacity report happens once, until that preference is cleared.
        String reported = (String)SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.ROM_REPORTED, "");
        if (TextUtils.isEmpty(reported)) {
            //统计剩余空间
            float rom = StorageUtil.getAvailableSize(getApplicationContext()) / StorageUtil.getTotalSize();
            ReportHelp.INSTANCE.reportRemainderCapacity(AppCtxHolder.getContext(), rom);
            SharedPreferenceUtil.INSTANCE.setString(SharedPreferenceUtil.Type.ROM_REPORTED, "already");
        }

        //上报启动了DLNA
        ReportHelp.INSTANCE.reportSdkLaunchDlna();
    }

    void incrementStartCount() {
        // Defaults to 0, so the first run stores 1.
        int startCount = (int)SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.StartCount, 0);
        startCount++;
        SharedPreferenceUtil.INSTANCE.setInt(SharedPreferenceUtil.Type.StartCount, startCount);
        LogUtil.i(TAG, "startCount:"+startCount);
    }
}
