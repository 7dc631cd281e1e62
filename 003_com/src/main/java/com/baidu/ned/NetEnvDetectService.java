package com.baidu.ned;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import c.b.libccb.model.NedResult;
import c.b.libccb.rsa.RSAUtil;

import com.baidu.ToastHelper;
import com.baidu.checker.AppDnsChecker;
import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.fixdns.DnsProtectWrapperApp;
import com.baidu.hive.Reporter;
import com.baidu.libarpfirewall.appwapper.ArpFirewallAppHelper;
import com.baidu.report.ReportHelp;
import com.baidu.utils.CanShowToast;
import com.baidu.wrapper.DnsProtectionMethod;
import com.baidu.wrapper.DnsProtectionWrapperCheck;
import com.baidu.wrapper.NetEnvDetectCore;
import com.baidu.wrapper.TvShiledInitManager;
import com.baidu.wrapper.TvShiledWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi and DNS safety detection service of the :net process, which the app starts through
 * startService and the SDK facade by name (once com.baidu.ned.NedService). A start without a
 * parameter runs the full Wi-Fi and DNS detection; the RSA-encrypted extra
 * "com.baidu.roosdk.extra.param" can carry {"op":"dnsdetect"} (DNS hijack check only),
 * {"op":"kill"} (stop when idle) or {"op":"init"}. The service's creation initializes, once per
 * process, the plug-in host, the DNS fix, the ARP firewall and the periodic checks of
 * TvShiledWrapper.
 */
public class NetEnvDetectService extends Service {

    private static final String TAG = "ShiledWrapper";
    private static final String EXTRA_PARAM = "com.baidu.roosdk.extra.param";

    private static TvShiledWrapper shiledWrapper;

    /**
     * True while a full detection started by this service runs.
     */
    volatile boolean scanning = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted in the :net process when a full detection has ended and its result was sent.
     */
    public static class NetDetectFinishEvent {
    }

    /**
     * Starts a full Wi-Fi and DNS detection.
     *
     * @param context any context of the app
     */
    public static void startService(Context context) {
        if (context == null) {
            BDLog.w(TAG, "NetEnvDetectService.startService without context");
            return;
        }
        context.startService(new Intent(context, NetEnvDetectService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BDLog.i(TAG, "NetEnvDetectService onCreate");
        initShield();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String op = readOp(intent);
        BDLog.i(TAG, "NetEnvDetectService op : " + op);
        if ("kill".equals(op)) {
            if (!scanning && !NetEnvDetectCore.getDefault().isChecking()) {
                stopSelf();
            }
        } else if ("init".equals(op)) {
            BDLog.i(TAG, "tvshiled inited");
        } else if ("dnsdetect".equals(op)) {
            Reporter.getInstance().reportStartDnsDetect();
            NetEnvDetectCore.getDefault().doDnsDetect(getApplicationContext(),
                    new DnsDetectResultCallback(this));
        } else if (isAppHost()) {
            NetEnvDetectCore.getDefault().doNetEnvDetect(getApplicationContext(),
                    new ServiceNetEnvCallback(this));
        } else {
            NetEnvDetectCore.getDefault().doNetEnvDetect(getApplicationContext(),
                    new NetEnvResultCallback(this));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BDLog.i(TAG, "NetEnvDetectService onDestroy");
    }

    /**
     * The "op" of the start's parameter, or null for a start without one.
     */
    private String readOp(Intent intent) {
        if (intent == null) {
            return null;
        }
        byte[] raw = intent.getByteArrayExtra(EXTRA_PARAM);
        if (raw == null) {
            return null;
        }
        try {
            byte[] data = RSAUtil.decryptByPublicKey(raw, RSAUtil.getPublicKey());
            if (data == null) {
                return null;
            }
            String text = new String(data);
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            return json.has("op") ? json.getString("op") : null;
        } catch (Exception e) {
            BDLog.e(TAG, "NetEnvDetectService bad param " + e);
            return null;
        }
    }

    /**
     * Whether this service runs in the Security app itself, which keeps, shows and acts on the
     * result, rather than in a host app of the SDK, which gets the result through the bridge.
     */
    private boolean isAppHost() {
        return getPackageName().contains("rootv");
    }

    private void initShield() {
        Context context = getApplicationContext();
        TvShiledInitManager.initTvFh(context);
        if (isAppHost()) {
            DnsProtectionWrapperCheck.getInstance().setChecker(new AppDnsChecker());
        }
        DnsProtectWrapperApp.getInstance().init(context);
        ArpFirewallAppHelper.init(context);
        synchronized (NetEnvDetectService.class) {
            if (shiledWrapper == null) {
                CanShowToast.INSTANCE.onCreate(context);
                shiledWrapper = new TvShiledWrapper();
                shiledWrapper.startScan(context);
            }
        }
    }

    /**
     * Whether a hijacked DNS gets fixed by itself: the system can fix DNS and the user left the
     * auto-fix setting on.
     */
    boolean isAutoFixDnsEnabled() {
        return DnsProtectionMethod.isSystemDnsFix()
                && SPUtil.get(getApplicationContext(), "auto_fix_dns", true);
    }

    /**
     * The result as the JSON that the readers of "wifiscanresult" and NetEnvEvent parse.
     */
    String resultToString(NetEnvDetectCore.WifiSafeResult result) {
        NedResult ned = new NedResult();
        ned.checkTime = result.checktime;
        ned.isNetOnline = result.isNetOnline;
        ned.isNotFakeDNS = result.isNotFakeDNS;
        ned.isNotFakeWifi = result.isNotFakeWifi;
        ned.isWifiArpSafe = result.isWifiArpSafe;
        ned.isWifiEncryption = result.isWifiEncryption;
        ned.isWifiSSLSafe = result.isWifiSSLSafe;
        ned.wifiRedirectURL = result.redirectUrl;
        return ned.toString();
    }

    /**
     * Warns once per Wi-Fi network (CanShowToast) about the first risk that is left unprotected:
     * a hijacked DNS, then an attack or fake network, then a network without password.
     */
    void showSafetyToasts(NetEnvDetectCore.WifiSafeResult result) {
        if (!CanShowToast.INSTANCE.getState()) {
            return;
        }
        final String toast;
        if (!result.isNotFakeDNS) {
            toast = "当前网络DNS被劫持，请避免使用电视支付并关闭摄像头麦克风";
            ReportHelp.INSTANCE.reportRiskDNS();
        } else if (!result.isWifiArpSafe || !result.isWifiSSLSafe || !result.isNotFakeWifi) {
            toast = "当前WIFI存在风险，请避免使用电视支付并关闭摄像头麦克风";
            ReportHelp.INSTANCE.reportRiskWifi(toast);
        } else if (!result.isWifiEncryption) {
            toast = "当前WIFI没有设置密码，建议为WIFI设置密码";
            ReportHelp.INSTANCE.reportRiskWifi(toast);
        } else {
            return;
        }
        CanShowToast.INSTANCE.recoverState();
        final Context context = getApplicationContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(context, toast, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Reports an SDK detection's result code and whether the Wi-Fi is encrypted.
     */
    void reportWifiResult(NedResult ned) throws JSONException {
        JSONObject state = new JSONObject(ned.toString()).getJSONObject("state");
        Reporter.getInstance().reportWifiDetectResult(String.valueOf(state.getInt("code")),
                ned.isWifiEncryption ? "1" : "0");
    }

    /**
     * Stops the service a second later, unless another detection is running by then.
     */
    void delayStopSelf() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!scanning && !NetEnvDetectCore.getDefault().isChecking()) {
                    BDLog.i(TAG, "NetEnvDetectService stop self");
                    stopSelf();
                }
            }
        }, 1000);
    }
}
