/*
 * Coordinates network environment checks for one singleton: a DNS IP scan, a wifi safety scan and,
 * where the device offers a system DNS fix, a DNS protection scan. Each scan runs asynchronously
 * and reports back through listener classes. Volatile flags mark which scans are still running and
 * reject overlapping requests. wifiResult holds the merged result under lock, and
 * finishNetEnvDetect delivers it once every flag is clear, reporting statistics and, after an ARP
 * attack, the gateway MAC. The lookup helpers block until a TVH plugin reports that it is
 * initialised, then invoke it. An EventBus subscription reacts to the service-destroy event by
 * asking the detection service to stop.
 */
package com.baidu.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import c.b.libccb.CallbackMgr;

import com.baidu.common.log.BDLog;
import com.baidu.common.ratelimiter.RateLimiter;
import com.baidu.common.sys.DeviceInfoUtil;
import com.baidu.common.thread.ThreadManager;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.libarpfirewall.MethodUtil;
import com.baidu.report.ReportHelp;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class NetEnvDetectCore {

    /**
     * Double-checked locking; volatile so another thread never sees a partly constructed instance.
     */
    private static volatile NetEnvDetectCore instance = null;
    /**
     * Merge slot: whichever of the DNS and wifi results arrives first fills it, the second merges
     * into it, and it is reset to null after delivery.
     */
    private volatile WifiSafeResult wifiResult = null;
    // 初始化标记
    private AtomicBoolean reporterInited = new AtomicBoolean(false);
    volatile boolean wifiChecking = false;
    volatile boolean dnsChecking = false;
    volatile boolean dnsProtectChecking = false;
    volatile boolean dnsSafe = true;
    /**
     * finishNetEnvDetect ORs this into isNotFakeDNS and mergeDnsResult ORs it with dnsSafe, so a
     * true value here overrides a fake-DNS finding.
     */
    volatile boolean dnsSafeFallback = false;
    private volatile boolean dnsPluginInitReported = false;
    private volatile boolean wifiPluginInitReported = false;
    /**
     * Holds the start time of a full detection; finishNetEnvDetect turns it into the elapsed time,
     * reports it, and resets it to 0 so it is reported once.
     */
    private volatile long startTime = 0L;
    private volatile Context context = null;
    /**
     * Guards wifiResult during merging and finishing; the merge methods and dispatchFinish all
     * synchronise on it.
     */
    private final Object lock = new Object();

    public static NetEnvDetectCore getDefault() {
        if (instance == null) {
            synchronized (NetEnvDetectCore.class) {
                if (instance == null) {
                    instance = new NetEnvDetectCore();
                }
            }
        }
        return instance;
    }

    private NetEnvDetectCore() {
        // Subscribes onMessageEvent; the singleton stays registered for the life of the process.
        EventBus.getDefault().register(this);
    }

    public void doDnsDetect(Context context, DnsDetectCallback dnsCallback) {
        // While any DNS scan runs, the call returns silently, and the new callback gets neither
        // onBegin nor onEnd.
        if (dnsChecking || dnsProtectChecking) {
            BDLog.w("ShiledWrapper", "dns is checking ");
            BDLog.w("ShiledWrapper", "isDnsChecking " + dnsChecking + " isDnsProtectChecking " + dnsProtectChecking);
            return;
        }
        if (dnsCallback != null) {
            dnsCallback.onBegin();
        }
        // Set before the scan starts so that overlapping calls are turned away by the check above.
        dnsChecking = true;
        doDnsIpScan(context, new DnsIpStatusListener(this, dnsCallback));

        // The protect scan runs for a system app with XDNS, or with framework SafeHttp whether or
        // not the app is a system app.
        if ((DeviceInfoUtil.isSystemApp(context) && DnsProtectionMethod.isSystemXdnsFix())
                || (DnsProtectionMethod.isSystemSafeHttpFix())) {
            doDnsProtectScan(context, new DnsProtectScanListener(this, dnsCallback));
        } else {
            BDLog.i("ShiledWrapper", "doDnsProtectScan if failed");
        }
    }


    public void doNetEnvDetect(Context context, NetEnvDetectCallback cb) {
        // The scan is recorded with the rate limiter even when the call is then rejected as busy.
        RateLimiter.record("dns", "scan");
        if (wifiChecking || dnsChecking || dnsProtectChecking) {
            BDLog.w("ShiledWrapper", "wifi or dns is checking ");
            BDLog.w("ShiledWrapper", "isWifiChecking " + wifiChecking + " isDnsChecking " + dnsChecking + " isDnsProtectChecking " + dnsProtectChecking);
            return;
        }
        if (cb != null) {
            cb.onBegin();
        }
        wifiChecking = true;
        dnsChecking = true;
        startTime = System.currentTimeMillis();
        // The network timing report starts alongside startTime; finishNetEnvDetect reports the
        // matching duration.
        ReportHelp.INSTANCE.startNetwrok();
        doDnsIpScan(context, new NetEnvDnsIpListener(this, cb));
        doWifiSafeScan(context, new WifiSafeScanListener(this, cb));
        // Unlike doDnsDetect, either fix counts here only when the app is a system app.
        if (DeviceInfoUtil.isSystemApp(context)
                && (DnsProtectionMethod.isSystemXdnsFix()
                || DnsProtectionMethod.isSystemSafeHttpFix())) {
            doDnsProtectScan(context, new DnsProtectMergeListener(this, cb));
        }
    }


    public void getIPsUrlByDomainUrl(Context con, final String domainUrl, final GetIPsByDomainCallback callback) {
        // init reporter
        initReporter(con);
        // Blocks the calling thread, polling every 500 ms with no limit, until plugin 100009
        // reports success, so a call on the main thread freezes it meanwhile; an interrupt is
        // logged and polling continues.
        while (!TVH.isInitSuc(100009)) {
            BDLog.i("ShiledWrapper", "100009 not init : ");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BDLog.i("ShiledWrapper", "100009 inited ");
        TVH.tvinvoke(100009, "getIPsByDomain",
                new GetIpsByDomainCallback(this, domainUrl, callback), 
                new Class[]{String.class}, domainUrl);
    }

    public void queryUrlSafeLevel(Context con, final String url,
                                  final NetEnvDetectCore.QueryUrlSafeLevelCallback cb) {
        initReporter(con);
        // Same unbounded 500 ms wait as above, here for plugin 100030.
        while (!TVH.isInitSuc(100030)) {
            BDLog.i("ShiledWrapper", "100030 not init");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BDLog.i("ShiledWrapper", "100030 inited ");

        TVH.tvinvoke(100030, "queryUrlSafeLevel",
                new UrlSafeLevelCallback(this, cb), 
                new Class[]{String.class}, url);
    }

    /**
     * dnsProtectChecking is not included, so a protect scan running alone does not count as
     * checking here.
     */
    public boolean isChecking() {
        return wifiChecking || dnsChecking;
    }

    public void mergeDnsResult(DnsDetectCallback cb) {
        BDLog.w("ShiledWrapper", "isDnsChecking " + dnsChecking + " isDnsProtectChecking " + dnsProtectChecking);
        // cb must not be null; it is called only when both DNS flags are clear, otherwise nothing
        // happens, and the result is safe if either dnsSafe or dnsSafeFallback is true.
        if (!dnsProtectChecking && !dnsChecking) {
            cb.onEnd(dnsSafe || dnsSafeFallback);
            return;
        }
    }

    /**
     * Runs on the main thread. When no wifi or DNS scan is in progress and at least one of the two
     * tvsafe classes can be loaded, a kill op is sent to the detection service in this package;
     * context is null until initReporter has run, and then nothing is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DnsProtectionIntentService.TryKillNedServiceEvent eve) {
        if (!NetEnvDetectCore.getDefault().isChecking()) {
            Class<?> tvSafeClass0 = null;
            Class<?> tvSafeClass1 = null;
            try {
                tvSafeClass0 = Class.forName("com.baidu.tvsafe.IoTSecurity");
            } catch (Exception e) {
            }
            try {
                tvSafeClass1 = Class.forName("com.baidu.tvsafe.TVSafe");
            } catch (Exception e) {
            }
            // When neither class is loadable, no kill request is sent.
            if (tvSafeClass0 == null && tvSafeClass1 == null) {
                return;
            }
            try {
                if (context != null) {
                    Intent mIntent = new Intent();
                    ComponentName cn = new ComponentName(context.getPackageName(), "com.baidu.ned.NetEnvDetectService");
                    String info = "{\"op\":\"kill\"}";
                    // The JSON op is sent in the form CallbackMgr.encrypt returns, under the extra
                    // key the service reads.
                    byte[] enc = CallbackMgr.encrypt(info);
                    mIntent.putExtra("com.baidu.roosdk.extra.param", enc);
                    mIntent.setComponent(cn);
                    context.startService(mIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void dispatchDnsIpResult(NetEnvDetectCore core, boolean isNotFakeDNS, NetEnvDetectCallback cb) {
        core.mergeDnsIpResult(isNotFakeDNS, cb);
    }

    static void dispatchWifiResult(NetEnvDetectCore core, WifiSafeResult result, NetEnvDetectCallback cb) {
        core.mergeWifiResult(result, cb);
    }

    /**
     * Takes the same lock as the merge methods, so finishing never interleaves with a merge in
     * progress.
     */
    static void dispatchFinish(NetEnvDetectCore core, NetEnvDetectCallback cb) {
        synchronized (core.lock) {
            core.finishNetEnvDetect(cb);
        }
    }

    private void reportFakeDns() {
        // Reached only from finishNetEnvDetect, where wifiResult has already been checked for
        // null.
        if (!wifiResult.isNotFakeDNS) {
            ReportHelp.INSTANCE.dnsResult("\u865a\u5047dns");
        }
    }

    final void reportWifiPluginInitTime() {
        // Reports at most once per process the time from shield init to this point; nothing is
        // reported when the init time is 0 or the difference is not positive.
        if (TvShiledInitManager.getInitTime() != 0L && !wifiPluginInitReported) {
            wifiPluginInitReported = true;
            try {
                long cost = System.currentTimeMillis() - TvShiledInitManager.getInitTime();
                if (cost > 0L) {
                    Reporter.getInstance().reportWifiPluginInitTime(cost);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void reportDnsPluginInitTime() {
        // Same once-only rule as the wifi timing report, kept by its own flag.
        if (TvShiledInitManager.getInitTime() != 0L && !dnsPluginInitReported) {
            dnsPluginInitReported = true;
            try {
                long cost = System.currentTimeMillis() - TvShiledInitManager.getInitTime();
                if (cost > 0L) {
                    Reporter.getInstance().reportDNSPluginInitTime(cost);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins a tag for each failed check with "+" in the order encryption, ARP, SSL; for example,
     * unencrypted wifi under ARP attack yields the first two tags joined, and nothing is reported
     * when all pass. The values are read from the wifiResult field.
     */
    private void reportNetworkResult(WifiSafeResult result) {
        String desc;
        if (!wifiResult.isWifiEncryption) {
            desc = "wifi\u6ca1\u52a0\u5bc6";
        } else {
            desc = "";
        }
        if (!wifiResult.isWifiArpSafe) {
            if (TextUtils.isEmpty(desc)) {
                desc = "arp\u653b\u51fb";
            } else {
                desc = desc + "+arp\u653b\u51fb";
            }
        }
        if (!wifiResult.isWifiSSLSafe) {
            if (TextUtils.isEmpty(desc)) {
                desc = "ssl\u4e0d\u5b89\u5168";
            } else {
                desc = desc + "+ssl\u4e0d\u5b89\u5168";
            }
        }
        if (!TextUtils.isEmpty(desc)) {
            ReportHelp.INSTANCE.networkResult(desc);
        }
    }

    private void initReporter(Context con) {
        // compareAndSet lets only the first caller initialise even under races; contexts passed
        // later are ignored.
        if (reporterInited.compareAndSet(false, true)) {
            context = con;
            Reporter.getInstance().init(con, false, new OTAReportLib());
            DnsProtectionWrapperCheck.getInstance().init(con);
        }
    }

    private void doDnsProtectScan(Context context, DnsProtectCallback2 callback) {
        initReporter(context);
        if (callback != null) {
            callback.onBegin();
        }
        // If DnsProtectionWrapperCheck is not initialised or has no checker, the listener is told
        // false synchronously, inside this call.
        DnsProtectionWrapperCheck.getInstance().check(new DnsProtectionCheckListener(this, callback));
    }

    private void doDnsIpScan(Context context, DnsProtectCallback2 callback) {
        initReporter(context);
        // The scan is handed to ThreadManager, so its listener is not invoked within this call.
        ThreadManager.instance.start(new DnsPluginInitRunnable(this, callback));
    }

    private void doWifiSafeScan(Context context, WifiSafeScanCallback callback) {
        initReporter(context);
        ThreadManager.instance.start(new WifiPluginInitRunnable(this, callback));
    }

    private void finishNetEnvDetect(NetEnvDetectCallback cb) {
        // Delivers only when a merged result exists, cb is non-null and all three flags are clear;
        // otherwise it logs the state and leaves delivery to a later call.
        if (wifiResult != null && cb != null && !wifiChecking && !dnsChecking && !dnsProtectChecking) {
            wifiResult.isNotFakeDNS = wifiResult.isNotFakeDNS || dnsSafeFallback;
            if (startTime != 0L) {
                // startTime is reused for the elapsed milliseconds: started at 10000 and finished
                // at 12500, it reports 2500.
                startTime = System.currentTimeMillis() - startTime;
                ReportHelp.INSTANCE.networkTime(startTime);
                startTime = 0L;
            }
            reportNetworkResult(wifiResult);
            reportFakeDns();
            rememberAttackMac(wifiResult);
            cb.onEnd(wifiResult);
            BDLog.i("ShiledWrapper", "reportWifiResult wifiResult.isNotFakeDNS is " + wifiResult.isNotFakeDNS);
            // Cleared so that the next detection starts a fresh merge.
            wifiResult = null;
        } else {
            BDLog.w("ShiledWrapper", "onFinish ");
            BDLog.w("ShiledWrapper", "wifiResult " + (wifiResult == null ? "null" : wifiResult.toString()));
            BDLog.w("ShiledWrapper", "cb  " + (cb != null ? "yes" : "null"));
            BDLog.w("ShiledWrapper", "isWifiChecking" + wifiChecking + "isDnsChecking" + dnsChecking + "isDnsProtectChecking" + dnsProtectChecking);
        }
    }

    private void rememberAttackMac(WifiSafeResult result) {
        // Runs only when ARP was flagged unsafe and MethodUtil reports a system ARP fix.
        if (!result.isWifiArpSafe && MethodUtil.isSystemFixArp()) {
            // 从路由表中取默认网关IP
            String gatewayIp = "";
            Process process = null;
            BufferedReader reader = null;
            try {
                // Reads only the first default route that has a gateway and takes the first dotted
                // quad on that line as the gateway IP.
                String[] cmd = {"system/bin/sh", "-c", "ip route show table 0 | grep default | grep via"};
                process = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();
                Matcher matcher;
                if (line != null
                        && (matcher = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})").matcher(line)).find()) {
                    gatewayIp = matcher.group(1);
                } else {
                    gatewayIp = "";
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                releaseProcess(reader, process);
            }
            // No gateway IP was found, so nothing is remembered.
            if ("".equals(gatewayIp)) {
                return;
            }
            BDLog.i("ShiledWrapper", "a_gatewayIp : " + gatewayIp);
            // 从ARP表中查找网关的MAC地址
            String mac = "02:00:00:00:00:00";
            process = null;
            reader = null;
            try {
                String[] cmd = {"system/bin/sh", "-c", "cat /proc/net/arp"};
                process = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The trailing space stops one address from matching a longer one that shares
                    // its prefix, such as a.b.c.1 against a.b.c.10.
                    if (!line.contains(gatewayIp + " ")) {
                        continue;
                    }
                    BDLog.i("ShiledWrapper", "line : " + line);
                    Matcher matcher = Pattern.compile("(\\w{1,2}\\:\\w{1,2}\\:\\w{1,2}\\:\\w{1,2}\\:\\w{1,2}\\:\\w{1,2})")
                            .matcher(line);
                    if (matcher.find()) {
                        mac = matcher.group(1);
                    }
                    // Stops at the first line that matches, whether or not a MAC was found on it.
                    break;
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                releaseProcess(reader, process);
            }
            BDLog.i("ShiledWrapper", "a_mac : " + mac);
            Reporter.getInstance().rememberAttackMac(mac);
        }
    }

    /**
     * Called from finally, so the reader may already be closed, and closing it again does nothing;
     * destroy ends the shell process.
     */
    private static void releaseProcess(BufferedReader reader, Process process) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * The first arrival creates the slot holding only the DNS verdict, with every other field left
     * at its safe default; a second arrival ANDs the verdict in and tries to finish.
     */
    private void mergeDnsIpResult(boolean isNotFakeDNS, NetEnvDetectCallback cb) {
        synchronized (lock) {
            if (wifiResult == null) {
                wifiResult = new WifiSafeResult();
                wifiResult.isNotFakeDNS = isNotFakeDNS;
            } else {
                wifiResult.isNotFakeDNS = isNotFakeDNS && wifiResult.isNotFakeDNS;
                finishNetEnvDetect(cb);
            }
        }
    }

    /**
     * If wifi arrives first, the scan's own object becomes the slot; otherwise every wifi field is
     * copied in and the DNS verdicts are ANDed, so a fake-DNS finding from either side wins.
     */
    private void mergeWifiResult(WifiSafeResult result, NetEnvDetectCallback cb) {
        synchronized (lock) {
            if (wifiResult == null) {
                wifiResult = result;
            } else {
                wifiResult.isNetOnline = result.isNetOnline;
                wifiResult.isWifiEncryption = result.isWifiEncryption;
                wifiResult.isWifiArpSafe = result.isWifiArpSafe;
                wifiResult.isWifiSSLSafe = result.isWifiSSLSafe;
                wifiResult.isNotFakeWifi = result.isNotFakeWifi;
                wifiResult.redirectUrl = result.redirectUrl;
                wifiResult.checktime = result.checktime;
                wifiResult.isNotFakeDNS = wifiResult.isNotFakeDNS && result.isNotFakeDNS;
                finishNetEnvDetect(cb);
            }
        }
    }

    /**
     * Every field defaults to the safe value, so a slot created from the DNS result alone reads as
     * safe in all but isNotFakeDNS.
     */
    public static class WifiSafeResult {
        public boolean isNetOnline = true;
        public boolean isNotFakeWifi = true;
        public boolean isWifiEncryption = true;
        public boolean isNotFakeDNS = true;
        public boolean isWifiArpSafe = true;
        public boolean isWifiSSLSafe = true;
        public String redirectUrl = "";
        public long checktime = 0;
    }

    public interface NetEnvDetectCallback {

        void onBegin();

        void onEnd(WifiSafeResult wifiRes);
    }

    public interface DnsDetectCallback {
        void onBegin();

        void onEnd(boolean dnsRes);
    }

    public interface GetIPsByDomainCallback {

        void onBegin();

        void onEnd(int code, List<String> ipNames);
    }


    public interface QueryUrlSafeLevelCallback {

        void onBegin();

        void onEnd(String url, int safe_level, String detect_info);

    }

    interface DnsProtectCallback2 {
        void onBegin();

        void onEnd(boolean ret);
    }

    public interface WifiSafeScanCallback {
        void onBegin();

        void onEnd(WifiSafeResult wifiRes);
    }

    /**
     * Only logs each stage and then defers to the superclass; onEnd, onProgress1 and onProgress3
     * read args[0], while onError, onProgress2 and onProgress4 also read args[1].
     */
    static class RouterScanCallback extends Callback {
        //路由器节点
        @Override
        public Object onBegin(Object... args) {
            BDLog.i("ShiledWrapper", "startScanRouter#");
            return super.onBegin(args);
        }

        @Override
        public Object onEnd(Object... args) {
            Object result = args[0];
            BDLog.i("ShiledWrapper", "endScanRouter#" + "redirectURL: " + result);
            return super.onEnd(args);
        }

        @Override
        public Object onError(Object... args) {
            Object errorCode = args[0];
            Object errorString = args[1];
            BDLog.i("ShiledWrapper", "doWifiSafeScan() error code: " + errorCode);
            BDLog.i("ShiledWrapper", "doWifiSafeScan() description: " + errorString);
            return super.onError(args);
        }

        @Override
        public Object onProgress1(Object... args) {
            //节点2：搜到路由器及其IP
            Object ip = args[0];
            BDLog.i("ShiledWrapper", "searchRouter: " + ip);
            return super.onProgress1(args);
        }

        @Override
        public Object onProgress2(Object... args) {
            //节点3：登录到路由器及获取路由家族
            Object name = args[0];
            Object modul = args[1];
            BDLog.i("ShiledWrapper", "loginRouter " + name);
            BDLog.i("ShiledWrapper", "loginRouter name " + modul);
            return super.onProgress2(args);
        }

        @Override
        public Object onProgress3(Object... args) {
            //节点4：安全扫描
            Object progress = args[0];
            BDLog.i("ShiledWrapper", "ready scan " + progress);
            return super.onProgress3(args);
        }

        @Override
        public Object onProgress4(Object... args) {
            //节点5：完成安全扫描
            Object progress = args[0];
            Object rst = args[1];
            BDLog.i("ShiledWrapper", "already scan " + progress + " result: " + rst);
            return super.onProgress4(args);
        }
    }

}
