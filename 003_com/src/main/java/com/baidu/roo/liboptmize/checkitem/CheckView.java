/*
 * One check item on screen. When attached, it finds its icon and label in CheckConfig by its own
 * view id, binds its child views and registers with RiskController. showStart, showResult,
 * showSafe and showEmpty can be called off the UI thread; they set the scanning flag and post a
 * Runnable action to the hosting Activity's UI thread. The dns_check item also receives DNS fix
 * events over EventBus, and their flags change which result icon it shows.
 */
package com.baidu.roo.liboptmize.checkitem;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.common.log.BDLog;
import com.baidu.fixdns.DnsFixCallBackToMain;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.risksdisplay.RiskController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 标识了一个检测项的view
 *
 */
public class CheckView extends RelativeLayout {
    /**
     * These fields are volatile because show* can run on a worker thread while the EventBus
     * handler and the posted actions run on the main thread.
     */
    volatile boolean riskFound = false;
    volatile boolean showFixDns = false;
    private volatile boolean scanning = false;

    ImageView spinnerView;  // 圆圈
    ImageView statusIcon; // 扫描结果标志

    public CheckView(Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);
    }

    /**
     * 开始扫描动画
     */
    final void startScanAnimation() {
        Animation scanAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.scan_anim);
        spinnerView.startAnimation(scanAnimation);
    }

    /**
     * 结束扫描动画
     */
    final void stopScanAnimation() {
        if (spinnerView.getAnimation() != null) {
            spinnerView.clearAnimation();
        }
    }

    boolean getIsShowFixDns() {
        return showFixDns;
    }

    // FixDnsChangeEvent事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerFixDnsChangeEvent(DnsFixCallBackToMain.FixDnsChangeEvent fixDnsChangeEvent) {
        // Type 0 clears both flags, -1 sets riskFound and 1 sets showFixDns; any other type leaves
        // the previous flags as they were.
        switch (fixDnsChangeEvent.type) {
            case 0:
                showFixDns = false;
                riskFound = false;
                break;
            case -1:
                showFixDns = false;
                riskFound = true;
                break;
            case 1:
                showFixDns = true;
                riskFound = false;
                break;
        }
        // The icon is changed here only after a result has been posted (scanning true) and only
        // for the DNS item; before that, the result actions read the flags themselves.
        if (scanning && showFixDns && getId() == R.id.dns_check) {
            statusIcon.setImageResource(R.mipmap.icon_safety);
        }
        if (scanning && riskFound && getId() == R.id.dns_check) {
            statusIcon.setImageResource(R.mipmap.risk);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getId() == R.id.dns_check) { // 网络传输防护
            // Only the DNS item subscribes, and the isRegistered check keeps a second attach from
            // registering the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        TextView description = (TextView) findViewById(R.id.description);
        ImageView icon = (ImageView) findViewById(R.id.inner_icon);
        // The actions use spinnerView and statusIcon directly, so these must be bound here before
        // any show* action runs.
        spinnerView = (ImageView) findViewById(R.id.arouder);
        statusIcon = (ImageView) findViewById(R.id.result_identifier);
        int idx = getId();
        // An id missing from CheckConfig makes get return null, and unboxing that throws, so each
        // CheckView must carry one of the six configured ids.
        icon.setImageResource(CheckConfig.iconResIds.get(idx));
        description.setText(CheckConfig.labelTexts.get(idx));
        RiskController.instance.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BDLog.i("dove", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (getId() == R.id.dns_check) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    void showEmpty() {
        BDLog.i("dove", "CheckView empty()");
        postToUi(new EmptyAction(this));
    }

    void showResult() {
        // scanning is true from the moment a result is posted until the next showStart, and it
        // gates the EventBus icon updates.
        scanning = true;
        postToUi(new RiskResultAction(this));
    }

    void showSafe() {
        scanning = true;
        postToUi(new SafeResultAction(this));
    }

    void showStart() {
        scanning = false;
        BDLog.i("dove", "CheckView start()");
        postToUi(new StartAnimAction(this));
    }

    /**
     * The context is cast to Activity, so the view must be inflated with an Activity context, or
     * this throws ClassCastException.
     */
    void postToUi(Runnable action) {
        ((Activity)getContext()).runOnUiThread(action);
    }
}
