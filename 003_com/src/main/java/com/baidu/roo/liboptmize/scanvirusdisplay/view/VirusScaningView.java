/*
 * Scanning progress panel. Each public method posts a small task to the UI thread through the
 * hosting Activity, so the presenter's worker threads can call them directly. onFinishInflate
 * caches the child views that ScanItemUpdater writes, so updates must come after inflation.
 * Showing the panel starts the animation and dismissing it stops the animation, each through a
 * second posted task.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.scanvirusdisplay.ScaningItemBean;

public class VirusScaningView extends RelativeLayout {

    ImageView rotateIcon;
    TextView itemCountText, apkNameText;
    ImageView appIconView;

    public VirusScaningView(@NonNull Context context) {
        super(context);
    }

    public VirusScaningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void showScaningView() {
        runOnUi(new ShowScanViewTask(this));
    }

    public void startScanAnim() {
        runOnUi(new ScanAnimStarter(this));
    }

    /**
     * 更新当前扫描的应用项.
     * @param item 扫描信息的封装实体
     */
    public void updateScaningItem(ScaningItemBean item) {
        runOnUi(new ScanItemUpdater(this, item));
    }

    public void dismissScaningView() {
        runOnUi(new HideScanViewTask(this));
    }

    public void stopScanAnim() {
        runOnUi(new ScanAnimClearer(this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.rotateIcon = (ImageView)this
                .findViewById(R.id.iv_rotate_virus);
        this.itemCountText = (TextView) this
                .findViewById(R.id.tv_scan_item);
        this.apkNameText = (TextView) this
                .findViewById(R.id.tv_scan_apk);
        this.appIconView = (ImageView) this
                .findViewById(R.id.iv_app_icon);
    }

    /**
     * Casts the context, so this view must live in an Activity.
     */
    void runOnUi(Runnable runnable) {
        ((Activity)getContext()).runOnUiThread(runnable);
    }

    public VirusScaningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
