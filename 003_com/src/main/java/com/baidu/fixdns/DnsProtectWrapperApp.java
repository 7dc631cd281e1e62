/*
 * Singleton that drives DNS protection and reacts to its results, and init must run first. In
 * system-DNS-fix mode, init sets the initialized flag, creates a main-thread Handler, registers
 * DnsProtectCallback and subscribes to EventBus. Open, check and close requests go to
 * DnsProtection only once initialized. Results arrive as DnsStatusEvent; they may show a toast,
 * throttled per Wi-Fi name and time, and are forwarded to DnsFixCallBackToMain when the main
 * process runs.
 */
package com.baidu.fixdns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import c.b.libccb.CallbackMgr;
import c.b.libccb.util.ServiceUtil;

import com.baidu.common.ChannelUtil;
import com.baidu.common.file.SPUtil;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.network.NetStatus;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.tvsafe.dnsprotection.DnsProtection;
import com.baidu.tvsafe.dnsprotection.DnsProtectionMethod;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DnsProtectWrapperApp {
    /**
     * Behaviour names shared with DnsFixCallBackToMain, whose switch maps them to display states.
     */
    public final static String START_BEHAVIOUR = "start_behaviour";
    public final static String CHECK_BEHAVIOUR = "check_behaviour";
    public final static String STOP_BEHAVIOUR = "stop_behaviour";
    private final static String TAG = "DnsProtectWrapperApp";
    private Handler handler;
    Context context;
    private static DnsProtectWrapperApp sInstance = new DnsProtectWrapperApp();
    private boolean initialized = false;
    /**
     * Replaced by ChannelUtil in init and used only in log messages.
     */
    private String channel = "guanfang";

    private DnsProtectWrapperApp() {

    }

    private void checkFixDns() {
        BDLog.i(TAG, "checkMainFixDns");
        if (!initialized) {
            BDLog.i(TAG, "DnsProtectWrapperApp is not inited, channel is " + channel);
            return;
        }
        DnsProtection.requestCheck();
    }

    private void stopFixDns() {
        BDLog.i(TAG, "stop fix dns");
        if (!initialized) {
            BDLog.i(TAG, "DnsProtectWrapperApp is not inited, channel is " + channel);
            return;
        }
        DnsProtection.requestClose();
    }

    public static DnsProtectWrapperApp getInstance() {
        return sInstance;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleDnsStatusEvent(DnsProtectCallback.DnsStatusEvent event) {
        BDLog.i(TAG, "handleDnsStatusEvent");
        handleBehaviour(event.behaviour, event.success);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleOperateEvent(DnsFixCallMainToRemote.OperateEvent event) {
        // Only the two operate constants trigger work; any other value is just logged.
        switch (event.value) {
            case DnsFixCallMainToRemote.CHECK_FIX_DNS:
                checkFixDns();
                break;
            case DnsFixCallMainToRemote.STOP_FIX_DNS:
                stopFixDns();
                break;
            default:
                BDLog.i(TAG, "handleOperateEvent do nothing");
                break;
        }
        BDLog.i(TAG, "handleOperateEvent event : " + event.value);

    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // DnsProtection.init runs on every call, before both the mode check and the
        // already-initialized check; everything after those checks runs once.
        channel = ChannelUtil.getChannel(this.context);
        DnsProtection.init(this.context, null, null);
        if (!DnsProtectionMethod.isSystemDnsFix()) {
            return;
        }
        if (initialized) {
            BDLog.w(TAG, "FixDns has already inited!!");
            return;
        }

        initialized = true;
        BDLog.i(TAG, "onInit channel : " + channel);
        handler = new Handler(Looper.getMainLooper());
        CallbackMgr.addCallback(this.context, this.context.getPackageName(), DnsProtectCallback.class.getName());
        BDLog.i(TAG, "addCallback: packageName:" + this.context.getPackageName() + "className:" + DnsProtectCallback.class.getName());
        final EventBus eventBus = EventBus.getDefault();
        // Skips registration if already registered, since EventBus throws when the same subscriber
        // registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void startFixDns(boolean fromUser) {
        if (!initialized) {
            BDLog.i(TAG, "DnsProtectWrapperApp is not inited, channel is " + channel);
            return;
        }
        // Protection opens only when the auto_fix_dns preference is on (default true) and the call
        // is not from the user; a user call returns without opening.
        Boolean isAutoFixDns = SPUtil.get(context, "auto_fix_dns", true);
        if (!isAutoFixDns) {
            return;
        }
        if (fromUser) {
            return;
        }
        DnsProtection.requestOpen();
        BDLog.i(TAG, "start fix dns");
    }

    private void handleBehaviour(String behaviour, boolean suc) {

        // Every start result shows a notice, a check shows one only on success, and a stop never
        // does.
        if (behaviour.compareTo(START_BEHAVIOUR) == 0 ||
                (behaviour.compareTo(CHECK_BEHAVIOUR) == 0 && suc)) {
            showDnsNotice(suc);
        }

        // Forwarding needs system-DNS-fix mode and a running main process; otherwise the result
        // ends here.
        if (!DnsProtectionMethod.isSystemDnsFix() || !PackageManagerUtils.isMainProcessRunning(context)) {
            return;
        }
        Intent intent = new Intent(context, DnsFixCallBackToMain.class);
        Bundle bundle = new Bundle();
        bundle.putString(DnsFixCallBackToMain.FIX_DNS_BEHAVIOUR, behaviour);
        bundle.putBoolean(DnsFixCallBackToMain.IS_FIX_DNS_SUC, suc);
        intent.putExtras(bundle);
        ServiceUtil.tryStartService(context, intent);
        BDLog.i(TAG, "behaviour : " + behaviour + "suc : " + suc);
        BDLog.i(TAG, "update tob view");
    }

    private void showDnsNotice(boolean suc) {
        String message;
        if (suc) {
            message = "当前网络存在风险，星河盒子管家已为您自动开启防护";
        } else {
            message = "当前网络已被DNS劫持，请更改DNS配置";
        }
        // Short-circuit order matters: shouldShowDnsNotice stores the Wi-Fi name and time, so it
        // runs only when a handler exists to post the toast on the main looper.
        if (handler != null && shouldShowDnsNotice()) {
            handler.post(new ShowToastTask(this, message));
        }
    }

    // 同一 WiFi 下 6 小时内只提示一次
    private boolean shouldShowDnsNotice() {
        String currentWifiName = NetStatus.getWifiName(context);
        // With no Wi-Fi name, no notice is shown and nothing is stored.
        if (currentWifiName == null) {
            return false;
        }
        String lastConnectWifiName = (String) SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.LAST_CONNECT_WIFI_NAME, "");
        if (currentWifiName.equals(lastConnectWifiName)) {
            long lastShowTime = (long) SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.LAST_SHOW_DNS_PROTECT_TIME, 0L);
            // The window is 6*60*60*1000 = 21,600,000 ms. A stored time of 0 means no earlier
            // notice, so the notice shows.
            if (lastShowTime != 0 && (System.currentTimeMillis() - lastShowTime) < 6 * 60 * 60 * 1000) {
                return false;
            }
        }

        // Storing the current name resets the window when the network changes: moving from Wi-Fi A
        // to B shows at once, and B is then quiet for six hours.
        SharedPreferenceUtil.INSTANCE.setString(SharedPreferenceUtil.Type.LAST_CONNECT_WIFI_NAME, currentWifiName);
        SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.LAST_SHOW_DNS_PROTECT_TIME, System.currentTimeMillis());
        return true;

    }
}
