package com.baidu.libavp.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.libavp.core.Avp;
import com.baidu.libavp.core.LoggerUtils;
import com.baidu.libavp.view.ScanLayout;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Runs the full scan of the installed apps in this process and shows its progress on the scan
 * layout: the count of scanned apps, and the name and icon of the last one.
 *
 * @param <V> the scan layout
 */
public class ScanPresenter<V extends ScanLayout> {

    private static final String TAG = "ScanPresenter";

    /**
     * Receives the results of a finished scan, on the main thread.
     */
    public interface Callback {
        void onScanFinished(List<AvpScanResult> scanResults);
    }

    private final V view;
    private final WeakReference<Callback> callbackRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held here because Avp keeps its callbacks only weakly.
     */
    private final Avp.AvpCallback avpCallback = new ScanCallback();

    public ScanPresenter(V view, Callback callback) {
        this.view = view;
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * Starts a full scan of the user apps.
     */
    public void startScan() {
        Context context = view.getContext().getApplicationContext();
        Avp.instance.init(context);
        view.setScanNumber("0");
        view.setScanAppName("");
        Avp.instance.startFullScan(false, avpCallback);
    }

    /**
     * The callback of the running scan, which Avp.cancel takes.
     */
    public Avp.AvpCallback getAvpCallback() {
        return avpCallback;
    }

    private Drawable loadIcon(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            return view.getContext().getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private class ScanCallback extends Avp.AvpCallback {

        @Override
        public void onAvpFinish(final List<AvpScanResult> results) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Callback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onScanFinished(results);
                    }
                }
            });
        }

        @Override
        public void onAvpEnd(long totalTime) {
            LoggerUtils.d(TAG, "scan end, time : " + totalTime);
        }

        @Override
        public void onAvpCancel() {
            LoggerUtils.d(TAG, "scan cancelled");
        }

        @Override
        public void onAvpProgress(final int current, int total, final AvpScanResult overView) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setScanNumber(String.valueOf(current));
                    if (overView != null) {
                        view.setScanAppName(overView.getLabel());
                        Drawable icon = loadIcon(overView.getPkgName());
                        if (icon != null) {
                            view.setIcon(icon);
                        }
                    }
                }
            });
        }
    }
}
