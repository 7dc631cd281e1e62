package com.baidu.ned;

import android.text.TextUtils;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS 劫持评测（网络传输防护）：
 * 1.优先使用已有的检测结果（内存或缓存）
 * 2.没有结果时等待检测完成的通知后再评测
 */
public class DnsCheckEntry extends ScanTask {

    protected static final String TAG = "ShiledWrapper";

    /**
     * The latest detection result JSON that reached this process (set by NetEnvIntentService),
     * shared with WifiCheckEntry; null when none arrived since the last cancel.
     */
    public static volatile String resultJson;

    @Override
    protected void work() {
        String json = resultJson;
        if (json == null) {
            try {
                json = SPUtil.get(AppCtxHolder.getContext(), "wifiscanresult", "");
            } catch (Exception e) {
                BDLog.e(TAG, e.getMessage());
            }
        }
        if (TextUtils.isEmpty(json)) {
            BDLog.i(TAG, "no cache dns result");
            //还没拿到检测结果，就等通知
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            buildResult(json);
        }
    }

    /**
     * Reads datas.isNotFakeDNS; a hijacked DNS is a risk of 8. A result that cannot be read
     * finishes the entry with no risk.
     */
    protected void buildResult(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("datas");
            if (!data.getBoolean("isNotFakeDNS")) {
                riskTitle = "当前网络DNS被劫持，请避免使用电视支付并关闭摄像头麦克风";
                riskStr = "网络DNS被劫持";
                riskDescription = "可能造成个人信息泄漏和支付风险";
                risk(8);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * Handled on the main thread, once: the entry unregisters on the first event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(NetEnvIntentService.NetEnvEvent event) {
        EventBus.getDefault().unregister(this);
        buildResult(event.netEnvInfo);
    }

    @Override
    protected void onCancel() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void useDefault() {
    }

    @Override
    protected void postStart() throws InterruptedException {
    }

    @Override
    protected void postFinish() {
    }
}
