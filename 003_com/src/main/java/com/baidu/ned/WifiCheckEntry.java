/*
 * Scan task that grades Wi-Fi safety once the network is up. work asks NetworkInfoUtil, whose
 * callback calls loadCachedResult; that method takes the in-memory DnsCheckEntry result, then the
 * wifiscanresult cache, and otherwise registers on EventBus until a NetEnvEvent brings the result.
 * buildResult scores the four Wi-Fi checks, reports the score through risk and always calls
 * finish. onCancel clears the in-memory result and drops any registration.
 */
package com.baidu.ned;

import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.network.NetworkInfoUtil;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WIFI 与网络环境评测：
 * 1.优先使用已有的检测结果（内存或缓存）
 * 2.没有结果时等待检测完成的通知后再更新显示内容
 */
public class WifiCheckEntry extends ScanTask {

    protected static final String TAG = "ShiledWrapper";
    /**
     * Failed-check names accumulate here across buildResult calls, since each run starts from the
     * previous text.
     */
    private String risks = "";

    @Override
    public void work() {
        NetworkInfoUtil netUtil = new NetworkInfoUtil();
        netUtil.isNetworkAvailable(new WifiNetworkCallback(this));
    }

    final void loadCachedResult() {
        String json = DnsCheckEntry.resultJson;
        if (json != null) {
            buildResult(json);
        } else {
            String last = null;
            try {
                last = SPUtil.get(AppCtxHolder.getContext(), "wifiscanresult",
                        "");
            } catch (Exception e) {
                BDLog.e(TAG, e.getMessage());
            }

            if (TextUtils.isEmpty(last)) {
                BDLog.i(TAG, "no cache wifi & dns result");
                //还没拿到wifi检测结果，就等通知更新
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            } else {
                BDLog.i(TAG, "got cache wifi & dns result : " + last);
                //如果已从缓存中获取检测结果
                buildResult(last);
            }
        }
    }

    /**
     * Expects JSON with an object under datas holding four booleans; a missing key or bad JSON
     * jumps to the catch, skipping the score but not finish.
     */
    protected void buildResult(String last) {
        //wifi 密码
        boolean isWifiPwdSafe = true;
        //是否假网络
        boolean isNetworkOk = true;
        //arp攻击
        boolean isArpSafe = true;
        //ssl攻击
        boolean isSslSafe = true;
        try {
            JSONObject json = new JSONObject(last);
            JSONObject data = json.getJSONObject("datas");

            //wifi密码检测
            isWifiPwdSafe = data.getBoolean("isWifiEncryption");

            //检测wifi是否为假wifi
            isNetworkOk = data.getBoolean("isNotFakeWifi");

            //arp 攻击跟踪
            isArpSafe = data.getBoolean("isWifiArpSafe");
            //ssl攻击跟踪
            isSslSafe = data.getBoolean("isWifiSSLSafe");

            // Weights pair by index with aliases and results; each failed check adds its weight,
            // so an open Wi-Fi under ARP attack scores 3 + 8 = 11.
            int[] weight = new int[]{3, 8, 8, 8};
            String[] aliases = new String[]{"WIFI没有设置密码", "WIFI为虚假网络", "网络遭到ARP攻击", "网络遭到SSL攻击"};
            boolean[] results = new boolean[]{isWifiPwdSafe, isNetworkOk, isArpSafe, isSslSafe};
            StringBuilder sbtitle = new StringBuilder("发现");
            StringBuilder sbdesc = new StringBuilder();
            StringBuilder sbrisk = new StringBuilder(risks == null ? "" : risks);
            riskTitle = "发现";
            riskStr = "";
            int risk = 0;
            for (int i = 0; i < weight.length; i++) {
                if (!results[i]) {
                    risk += weight[i];
                    sbtitle.append(aliases[i]);
                    sbtitle.append("、");
                    sbdesc.append(aliases[i]);
                    sbdesc.append("、");
                    sbrisk.append(aliases[i]);
                    sbrisk.append("、");
                }
            }
            riskTitle = sbtitle.toString();
            riskStr = sbdesc.toString();
            risks = sbrisk.toString();
            // Drops the trailing separator, turning 发现WIFI没有设置密码、 into 发现WIFI没有设置密码.
            riskTitle = riskTitle.substring(0, riskTitle.length() - 1);
            riskTitle = riskTitle + "，请避免使用电视支付并关闭摄像头麦克风";

            if (risk > 0) {
                // Only the password alias lacks 网络, so the payment-risk wording is chosen whenever
                // the fake-network, ARP or SSL check fails.
                if (riskTitle.contains("网络")) {
                    riskDescription = "可能导致个人信息泄露和支付风险";
                } else {
                    riskDescription = "可能导致个人信息泄露";
                }
                risk(risk);
            }
            // Runs after risk has been reported, so the listed title serves only the 网络 test
            // above; after a successful parse the stored title ends as this fixed text.
            riskTitle = "发现WIFI存在风险，请避免使用电视支付并关闭摄像头麦克风";
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    public String getRisks() {
        return risks;
    }

    @Override
    public void onCancel() {
        DnsCheckEntry.resultJson = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void postFinish() {
    }

    @Override
    protected void useDefault() {
    }

    @Override
    protected void postStart() throws InterruptedException {

    }

    /**
     * Runs on the main thread; it builds the result and unregisters so later events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(NetEnvIntentService.NetEnvEvent event) {
        BDLog.i("alexm", "NetEnvEvent ");
        buildResult(event.netEnvInfo);
        EventBus.getDefault().unregister(this);
    }

}
