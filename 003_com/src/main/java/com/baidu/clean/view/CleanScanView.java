/*
 * Custom layout that shows scan and clean progress: six icons spin during a scan, per-category and
 * total sizes are filled in, and a clean button appears when the scan ends. Worker code calls the
 * public methods, and most of them post small Runnable classes to the UI thread through the host
 * Activity. Those runnables read this view's package-private fields directly. A CleanCallback
 * receives button clicks through ClearButtonClickListener and the final sizes through
 * CleanEndUpdater.
 */
package com.baidu.clean.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ned.R;
import com.baidu.report.ReportHelp;

import java.lang.ref.WeakReference;

public class CleanScanView extends LinearLayout {
    Button cleanButton;
    ImageView cleanScanIcon;
    /**
     * The callback is held weakly, so its owner must keep a strong reference; once it is
     * collected, clicks and clean-end events reach no one.
     */
    WeakReference<CleanCallback> callback;
    TextView mainScore;
    TextView mainScoreUnit;
    TextView otherTrashSize;
    ImageView otherTrashIcon;
    TextView processTrashSize;
    ImageView processTrashIcon;
    TextView scanPath;
    TextView systemTrashSize;
    ImageView systemTrashIcon;
    TextView uninstallTrashSize;
    ImageView uninstallTrashIcon;
    TextView unUsedApkSize;
    ImageView unUsedApkIcon;

    /**
     * doClean runs when the clean button is pressed; onCleanEnd gets the trash size first and the
     * process size second.
     */
    public interface CleanCallback {
        void doClean();

        void onCleanEnd(long j, long j2);
    }

    public CleanScanView(Context context) {
        super(context);
    }

    public CleanScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CleanScanView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Called from onFinishInflate, so these fields stay null until the XML children exist.
     */
    private void initViews() {
        this.cleanScanIcon = (ImageView) findViewById(R.id.clean_scan);
        this.mainScore = (TextView) findViewById(R.id.mainScore);
        this.mainScoreUnit = (TextView) findViewById(R.id.mainScoreUnit);
        this.scanPath = (TextView) findViewById(R.id.scan_path);
        this.systemTrashIcon = (ImageView) findViewById(R.id.systemTrash);
        this.systemTrashSize = (TextView) findViewById(R.id.systemTrashSize);
        this.uninstallTrashIcon = (ImageView) findViewById(R.id.uninstallTrash);
        this.uninstallTrashSize = (TextView) findViewById(R.id.uninstallTrashSize);
        this.unUsedApkIcon = (ImageView) findViewById(R.id.unUsedApk);
        this.unUsedApkSize = (TextView) findViewById(R.id.unUsedApkSize);
        this.otherTrashIcon = (ImageView) findViewById(R.id.otherTrash);
        this.otherTrashSize = (TextView) findViewById(R.id.otherTrashSize);
        this.processTrashIcon = (ImageView) findViewById(R.id.processTrash);
        this.processTrashSize = (TextView) findViewById(R.id.processTrashSize);
        this.cleanButton = (Button) findViewById(R.id.cleanBtn);
        // The button stays invisible until ScanEndUpdater shows it, so cleaning can only start
        // after a scan has ended.
        this.cleanButton.setVisibility(4);
        this.cleanButton.setOnClickListener(new ClearButtonClickListener(this));
    }

    /**
     * The view's context must be an Activity; any other context makes this cast throw.
     */
    void runOnUiThread2(Runnable runnable) {
        ((Activity) getContext()).runOnUiThread(runnable);
    }

    /**
     * Returns true for any status text except the exact string the clean button writes, so it is
     * false only after a click and until the text changes again.
     */
    public boolean isTrashScaning() {
        return this.scanPath.getText().toString().compareTo("正在清理垃圾和内存") != 0;
    }

    /**
     * If setCallback was never called, nothing is posted and the icon animations keep running.
     */
    public void onCleanEnd(long j, long j2) {
        if (this.callback != null) {
            runOnUiThread2(new CleanEndUpdater(this, j, j2));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void onScanEnd() {
        ReportHelp.INSTANCE.reportEndScanCleanSpeed();
        runOnUiThread2(new ScanEndUpdater(this));
    }

    public void onScanPath(String str) {
        runOnUiThread2(new ScanPathUpdater(this, str));
    }

    /**
     * This method is not posted like the others, so it touches the views on the caller's thread.
     * Each icon loads its own copy of the animation, and only the main icon's copy is set to 1500
     * ms.
     */
    public void onScanStart() {
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cleanscan_anim);
        loadAnimation.setDuration(1500);
        this.cleanScanIcon.startAnimation(loadAnimation);
        Animation loadAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.cleanscan_anim);
        this.systemTrashIcon.startAnimation(loadAnimation2);
        Animation loadAnimation3 = AnimationUtils.loadAnimation(getContext(), R.anim.cleanscan_anim);
        this.uninstallTrashIcon.startAnimation(loadAnimation3);
        Animation loadAnimation4 = AnimationUtils.loadAnimation(getContext(), R.anim.cleanscan_anim);
        this.unUsedApkIcon.startAnimation(loadAnimation4);
        Animation loadAnimation5 = AnimationUtils.loadAnimation(getContext(), R.anim.cleanscan_anim);
        this.otherTrashIcon.startAnimation(loadAnimation5);
        Animation loadAnimation6 = AnimationUtils.loadAnimation(getContext(), R.anim.cleanscan_anim);
        this.processTrashIcon.startAnimation(loadAnimation6);
    }

    public void setCallback(CleanCallback cleanCallback) {
        this.callback = new WeakReference<>(cleanCallback);
    }

    public void setMainTrashAndProcessSize(long j) {
        runOnUiThread2(new MainTrashSizeUpdater(this, j));
    }

    public void setOtherTrashSize(long j) {
        runOnUiThread2(new OtherTrashSizeUpdater(this, j));
    }

    public void setProcessSize(long j) {
        runOnUiThread2(new ProcessSizeUpdater(this, j));
    }

    public void setSystemTrashSize(long j) {
        runOnUiThread2(new SystemTrashSizeUpdater(this, j));
    }

    public void setUnInstallTrashSize(long j) {
        runOnUiThread2(new UninstallTrashSizeUpdater(this, j));
    }

    public void setUnUsedApkTrashSize(long j) {
        runOnUiThread2(new UnusedApkSizeUpdater(this, j));
    }

    public void showScanErrorToast() {
        runOnUiThread2(new ScanErrorToast(this));
    }

    /**
     * Scales by 1024 per step: values below 1 GB print as whole numbers, and values from 1 GB up
     * print with one decimal. For example, 1536 bytes is 1.5 KB and prints "2", while 1610612736
     * prints "1.5". A negative value gives "" and zero gives "0".
     */
    String formatSizeValue(double d) {
        if (d < 0.0d) {
            return "";
        }
        if (d == 0.0d) {
            return "0";
        }
        if (d < 1024.0d) {
            return String.format("%.0f", new Object[]{Double.valueOf(d)});
        }
        if (d < 1048576.0d) {
            return String.format("%.0f", new Object[]{Double.valueOf(d / 1024.0d)});
        }
        if (d < 1.073741824E9d) {
            return String.format("%.0f", new Object[]{Double.valueOf(d / 1048576.0d)});
        }
        return String.format("%.1f", new Object[]{Double.valueOf(d / 1.073741824E9d)});
    }

    /**
     * Uses the same thresholds as formatSizeValue. For example, 5000000 is at least 1048576 and
     * below 1073741824, so the unit is MB.
     */
    final String getSizeUnit(double d) {
        return d < 1024.0d ? "B" : d < 1048576.0d ? "KB" : d < 1.073741824E9d ? "MB" : "GB";
    }
}
