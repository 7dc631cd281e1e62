package com.baidu.roo.liboptmize.optimizecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.libavp.ui.AvpCheckEntry;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Card for the malicious apps that the app protection scan found: a click opens the uninstall
 * screen. It hides itself when the scan found none, and looks again when risks are cleared.
 */
public class ClickableCard extends LinearLayout {

    /**
     * Posted when a flagged app has been uninstalled.
     */
    public static class RiskClearEvent {
    }

    public ClickableCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        setContent();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRiskClear(RiskClearEvent event) {
        setContent();
    }

    /**
     * With no app protection scanner registered, the card stays as its layout has it.
     */
    public void setContent() {
        ScanTask scanner = TaskContainer.instance.getScanner(AvpCheckEntry.class.getName());
        if (scanner == null) {
            return;
        }
        if (scanner.isRisk()) {
            ((TextView) findViewById(R.id.recommend_title)).setText(scanner.getRiskTitle());
            ((TextView) findViewById(R.id.recommend_des)).setText(scanner.getRiskDetail());
            setOnClickListener(new QuickUninstallClickListener(this));
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
