/*
 * Handles clicks on the clean button. It reports the click and asks the callback to start
 * cleaning. It then switches the five category icons to a waiting image, restarts all six spin
 * animations, and writes the status text that CleanScanView.isTrashScaning compares against.
 */
package com.baidu.clean.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.ned.R;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * The Xray enter and exit calls wrap the click body for tracing, and nothing returns early between
 * them.
 */
@Instrumented
class ClearButtonClickListener implements View.OnClickListener {
    final CleanScanView view;

    ClearButtonClickListener(CleanScanView view2) {
        this.view = view2;
    }

    @Override
    public void onClick(View view2) {
        XrayTraceInstrument.enterViewOnClick(this, view2);
        // The click is reported before the callback check, so it counts even when no callback was
        // ever set.
        ReportHelp.INSTANCE.reportClickCleanSpeed();
        // With no callback set, the icons and text stay unchanged. With a collected callback, the
        // UI still switches to the waiting state, but no cleaning is requested.
        if (this.view.callback != null) {
            CleanScanView.CleanCallback cleanCallback = (CleanScanView.CleanCallback) this.view.callback.get();
            if (cleanCallback != null) {
                cleanCallback.doClean();
            }
            this.view.systemTrashIcon.setImageResource(R.mipmap.cleanup_icon_waiting);
            this.view.uninstallTrashIcon.setImageResource(R.mipmap.cleanup_icon_waiting);
            this.view.unUsedApkIcon.setImageResource(R.mipmap.cleanup_icon_waiting);
            this.view.otherTrashIcon.setImageResource(R.mipmap.cleanup_icon_waiting);
            this.view.processTrashIcon.setImageResource(R.mipmap.cleanup_icon_waiting);
            Animation loadAnimation = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.cleanscan_anim);
            this.view.systemTrashIcon.startAnimation(loadAnimation);
            Animation loadAnimation2 = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.cleanscan_anim);
            this.view.uninstallTrashIcon.startAnimation(loadAnimation2);
            Animation loadAnimation3 = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.cleanscan_anim);
            this.view.unUsedApkIcon.startAnimation(loadAnimation3);
            Animation loadAnimation4 = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.cleanscan_anim);
            this.view.otherTrashIcon.startAnimation(loadAnimation4);
            Animation loadAnimation5 = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.cleanscan_anim);
            this.view.processTrashIcon.startAnimation(loadAnimation5);
            // As in onScanStart, only the main icon's animation is set to 1500 ms.
            Animation loadAnimation6 = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.cleanscan_anim);
            loadAnimation6.setDuration(1500);
            this.view.cleanScanIcon.startAnimation(loadAnimation6);
            this.view.scanPath.setText("正在清理垃圾和内存");
        }
        XrayTraceInstrument.exitViewOnClick();
    }
}
