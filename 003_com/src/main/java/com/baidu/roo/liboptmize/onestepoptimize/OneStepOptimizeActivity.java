package com.baidu.roo.liboptmize.onestepoptimize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.clean.MemoryCleaner;
import com.baidu.clean.TrashScanner;
import com.baidu.common.formatter.BytesFormatter;
import com.baidu.key.LaunchSourceUtil;
import com.baidu.ned.ProcessCleanListener;
import com.baidu.ned.ProcessScanListener;
import com.baidu.ned.TrashCleanListener;
import com.baidu.ned.TrashScanListener;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.R;
import com.baidu.wrapper.StatisticsHelper;

/**
 * Shows a dialog-styled one-step speed-up screen that chains a trash scan, a memory scan and two
 * cleans, then shows how much was freed. Scanner and cleaner callbacks arrive as listener methods,
 * and each one posts a message code to the main-thread handler, which updates the UI. Each
 * listener is registered only when the phase before it ends. When both clean-end messages have
 * arrived, checkCleanFinished reports timings and saves lastSpeedUpTime. A run within five minutes
 * of that saved time skips cleaning and only shows the optimized message. Every path closes the
 * screen two seconds after the result, or at once on pause.
 */
public class OneStepOptimizeActivity extends Activity implements ProcessScanListener,
        TrashScanListener,
        TrashCleanListener, ProcessCleanListener {

    /**
     * Configured in onCreate and stopped in onPause.
     */
    private TrashScanner trashScanner = new TrashScanner();
    private MemoryCleaner memoryCleaner = new MemoryCleaner();

    private TextView statusText = null;
    private FrameLayout cleanLayout = null;
    private FrameLayout resultLayout = null;
    private TextView memSizeText = null;
    private TextView trashSizeText = null;
    private ImageView circleImage = null;

    /**
     * The callbacks set these before posting their message, so each value is already in place when
     * the handler reads it.
     */
    private long trashCleanedBytes = 0;
    private long memCleanedBytes = 0;
    /**
     * checkCleanFinished acts only when both flags are true, whichever end arrives second.
     */
    private boolean trashCleanDone = false;
    private boolean memCleanDone = false;
    private long memScanStartTime = 0;
    private long trashScanStartTime = 0;
    private long cleanStartTime = 0;
    /**
     * Scan time in seconds, reported alongside the clean time once cleaning finishes.
     */
    private double elapsedSeconds = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        boolean ifQuickApp = LaunchSourceUtil.isFromQuickApp(getIntent());

        // For launches that are neither quick-app nor quick-other, finish() only requests the
        // close, so the rest of onCreate still runs.
        if (ifQuickApp) {
            ReportHelp.INSTANCE.reportOpenQuickApp();
        } else {
            ReportHelp.INSTANCE.reportOpenQuickOther();
            boolean ifQuickOther = LaunchSourceUtil.isFromQuickOther(getIntent());
            if (!ifQuickOther) {
                finish();
            }
        }

        // The theme must be set before super.onCreate and setContentView, so the inflated window
        // gets the dialog style.
        setTheme(R.style.dialogActivity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onestepoptimize);

        statusText = (TextView) findViewById(R.id.cleantext);
        resultLayout = (FrameLayout) findViewById(R.id.resultLayout);
        cleanLayout = (FrameLayout) findViewById(R.id.cleanLayout);
        memSizeText = (TextView) findViewById(R.id.memSize);
        trashSizeText = (TextView) findViewById(R.id.trashSize);
        circleImage = (ImageView) findViewById(R.id.circle);

        StatisticsHelper.init(this);

        // The "quick" source tag is set before init on both objects.
        trashScanner.setSource("quick");
        memoryCleaner.setSource("quick");

        trashScanner.init(this);

        memoryCleaner.init(this);

        // Assigned before showFirstStartToast, which reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Packages with a uid below 10000 skip the first-start hint.
        if (!isSystemPackage(getPackageName())) {
            showFirstStartToast();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The five-minute window is checked in recentlyOptimized.
        if (!recentlyOptimized()) {
            // Only the trash scan listener is registered here. Later listeners are added in the
            // handler as each phase ends.
            trashScanner.setTrashScanListener(this);
            startScanAnimation();
        } else {
            showOptimizedResult();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-run stops both workers and closes the screen. lastSpeedUpTime is saved only
        // on completion, so the next open runs a full optimization again.
        trashScanner.stop();
        memoryCleaner.stop();
        finish();
    }

    @Override
    public void onProcessScanProgress(int currentPid, long processRam, boolean isSystemProcess, float scanProgress, double totalRamUsage, String processName) {

    }

    @Override
    public void onProcessScanStart() {
        Log.i("OneStepOptimizeActivity", "onProcessScanStart");
        // Posts to the handler so the UI work runs on the main thread, not on the callback's
        // thread.
        handler.sendEmptyMessage(MSSG_MEM_SCAN_START);
    }

    @Override
    public void onProcessScanSize(long processScanSize) {

    }

    @Override
    public void onProcessScanEnd(long processScanSize) {
        Log.i("OneStepOptimizeActivity", "onProcessScanEnd " + processScanSize);
        handler.sendEmptyMessage(MSSG_MEM_SCAN_END);
    }

    @Override
    public void onTrashScanStart() {
        Log.i("OneStepOptimizeActivity", "onTrashScanStart");
        handler.sendEmptyMessage(MSSG_TRASH_SCAN_START);
    }

    @Override
    public void onTrashScanProgress(int progress) {

    }

    @Override
    public void onTrashScanEnd(long totalSize) {
        Log.i("OneStepOptimizeActivity", "onTrashScanEnd");
        handler.sendEmptyMessage(MSSG_TRASH_SCAN_END);
    }


    @Override
    public void onTrashScanResult(long firstSize, long secondSize, long thirdSize, long fourthSize, long fifthSize) {

    }

    @Override
    public void onTrashScanPath(String apkPath) {

    }

    @Override
    public void onTrashScanSize(long scanTotalSize) {

    }

    @Override
    public void onProcessCleanStart() {
        Log.i("OneStepOptimizeActivity", "onProcessCleanStart");
        handler.sendEmptyMessage(MSSG_MEM_CLEAN_START);
    }

    @Override
    public void onProcessCleanEnd(long processCleanSize) {
        Log.i("OneStepOptimizeActivity", "onProcessCleanEnd " + processCleanSize);
        // Stored before posting, so checkCleanFinished sees the freed amount.
        memCleanedBytes = processCleanSize;
        handler.sendEmptyMessage(MSSG_MEM_CLEAN_END);
    }

    @Override
    public void onTrashCleanStart() {
        Log.i("OneStepOptimizeActivity", "onTrashCleanStart");
        handler.sendEmptyMessage(MSSG_TRASH_CLEAN_START);
    }

    @Override
    public void onTrashCleanSize(long cleanTotalSize) {

    }

    @Override
    public void onTrashCleanEnd(long trashCleanSize) {
        Log.i("OneStepOptimizeActivity", "onTrashCleanEnd " + trashCleanSize);
        trashCleanedBytes = trashCleanSize;
        handler.sendEmptyMessage(MSSG_TRASH_CLEAN_END);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Used both for a run within five minutes of the last one and for a clean that freed nothing.
     * Either way the screen closes after the scheduled delay.
     */
    public void showOptimizedResult() {
        cleanLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        memSizeText.setVisibility(View.VISIBLE);
        memSizeText.setText("电视性能已达最佳");
        trashSizeText.setVisibility(View.GONE);
        scheduleFinish();
    }

    public void checkCleanFinished() {
        if (memCleanDone && trashCleanDone) {
            // Measured from cleanStartTime, which is set when the trash scan ends.
            double time = (System.currentTimeMillis() - cleanStartTime) / 1000.0;
            ReportHelp.INSTANCE.reportOneStopSpeedUpCleanEndTime(formatSeconds(time), formatSeconds(elapsedSeconds));
            saveOptimizeTime();
            stopScanAnimation();
            // For example, 0 bytes of memory and 500 bytes of trash shows only the trash line, as
            // 1.0KB.
            if (memCleanedBytes == 0 && trashCleanedBytes == 0) {
                showOptimizedResult();
            } else {
                cleanLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                if (memCleanedBytes != 0) {
                    memSizeText.setVisibility(View.VISIBLE);
                    // Anything up to 1024 bytes shows the fixed text "1.0KB"; a 2048-byte result
                    // goes through BytesFormatter instead.
                    if (memCleanedBytes <= 1024) {
                        memSizeText.setText("已释放内存1.0KB");
                    } else {
                        memSizeText.setText("已释放内存" + BytesFormatter.formatByteSize(memCleanedBytes));
                    }
                } else {
                    memSizeText.setVisibility(View.GONE);
                }
                if (trashCleanedBytes != 0) {
                    trashSizeText.setVisibility(View.VISIBLE);
                    if (trashCleanedBytes <= 1024) {
                        trashSizeText.setText("已清理垃圾1.0KB");
                    } else {
                        trashSizeText.setText("已清理垃圾" + BytesFormatter.formatByteSize(trashCleanedBytes));
                    }
                } else {
                    trashSizeText.setVisibility(View.GONE);
                }
                scheduleFinish();
            }
        }
    }

    public void scheduleFinish() {
        // Keeps the result visible for 2000 ms. MSSG_FINISH then closes the activity from the
        // main-thread handler.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(MSSG_FINISH);
            }
        }, 2000);
    }

    public void startScanAnimation() {
        Animation mag_anim = AnimationUtils.loadAnimation(this, R.anim.scan_anim);
        circleImage.startAnimation(mag_anim);
    }

    public void stopScanAnimation() {
        if (circleImage.getAnimation() != null) {
            circleImage.clearAnimation();
        }
    }

    private SharedPreferences prefs;

    public void showFirstStartToast() {
        String appName = getApplication().getBaseContext().getResources().getString(R.string.app_name);
        // Defaults to true, so the first launch shows the toast and then stores false.
        boolean isFirstStartUp = prefs.getBoolean("isFirstStartUp", true);
        if (isFirstStartUp) {
            Toast.makeText(this, "“一键加速”是" + appName +
                    "提供的快捷方式，帮助您快速优化电视", Toast.LENGTH_LONG).show();
            prefs.edit().putBoolean("isFirstStartUp", false).apply();
        }
    }

    public boolean isSystemPackage(String packageName) {
        boolean isSystem = false;
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(packageName, 0);
            Log.i("OneStepOptimizeActivity", "uid " + String.valueOf(pkgInfo.applicationInfo.uid));
            // Application uids start at 10000, so a uid below it is treated as system. A
            // missing package returns false.
            if (pkgInfo.applicationInfo.uid < 10000) {
                isSystem = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSystem;
    }

    public boolean recentlyOptimized() {
        boolean recentlyOptimized = false;
        // A stored 0 means no run has been saved. Example: saved 100000 ms ago gives true; saved
        // 400000 ms ago gives false.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastTime = prefs.getLong("lastSpeedUpTime", 0);
        if (lastTime != 0) {
            if (System.currentTimeMillis() - lastTime < 300000) {
                Log.i("OneStepOptimizeActivity", "in 5 min, not to clean");
                recentlyOptimized = true;
            }
        }
        return recentlyOptimized;
    }

    public void saveOptimizeTime() {
        prefs.edit().putLong("lastSpeedUpTime", System.currentTimeMillis()).apply();
    }

    public String formatSeconds(double time) {
        // Values below 0.1 are clamped, so 0.04 reports "0.1". String.format uses the default
        // locale, so the decimal separator can vary.
        if (time < 0.1) {
            time = 0.1;
        }
        return String.format("%.1f", time);
    }

    /**
     * These codes only need to be distinct within the handler below.
     */
    private static final int MSSG_MEM_SCAN_START = 1001;
    private static final int MSSG_MEM_SCAN_END = 1002;
    private static final int MSSG_TRASH_SCAN_START = 1003;
    private static final int MSSG_TRASH_SCAN_END = 1004;
    private static final int MSSG_MEM_CLEAN_START = 1005;
    private static final int MSSG_MEM_CLEAN_END = 1006;
    private static final int MSSG_TRASH_CLEAN_START = 1007;
    private static final int MSSG_TRASH_CLEAN_END = 1008;
    private static final int MSSG_FINISH = 1009;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String TAG = "OneStepOptimizeActivity";

            switch (msg.what) {
                case MSSG_MEM_SCAN_START:
                    Log.i(TAG, "scan mem");
                    cleanLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    statusText.setText("正在扫描内存垃圾...");
                    // Resets elapsedSeconds to zero at the start of the memory scan.
                    memScanStartTime = System.currentTimeMillis();
                    elapsedSeconds = 0;
                    break;
                case MSSG_MEM_SCAN_END:
                    // The process clean listener is registered only after the memory scan ends.
                    memoryCleaner.setProcessCleanListener(OneStepOptimizeActivity.this);
                    double time = (System.currentTimeMillis() - memScanStartTime) / 1000.0;
                    // Assigns rather than adds, so any earlier value is replaced by the
                    // memory-scan time.
                    elapsedSeconds = time;
                    ReportHelp.INSTANCE.reportOneStepSpeedUpMemScanTime(formatSeconds(time));
                    break;
                case MSSG_TRASH_SCAN_START:
                    Log.i(TAG, "scan trash");
                    statusText.setText("正在扫描电视垃圾...");
                    trashScanStartTime = System.currentTimeMillis();
                    break;
                case MSSG_TRASH_SCAN_END:
                    Log.i(TAG, "clean");
                    // This reuses the local variable time declared in the earlier case, because
                    // the switch body is a single scope.
                    time = (System.currentTimeMillis() - trashScanStartTime) / 1000.0;
                    elapsedSeconds += time;
                    ReportHelp.INSTANCE.reportOneStepSpeedUpTrashScanTime(formatSeconds(time));
                    statusText.setText("正在加速中...");
                    cleanStartTime = System.currentTimeMillis();
                    // Registers the process scan listener on the scanner and the trash clean
                    // listener on the cleaner. cleanStartTime is set just before, so the clean
                    // timing starts here.
                    trashScanner.setProcessScanListener(OneStepOptimizeActivity.this);
                    memoryCleaner.setTrashCleanListener(OneStepOptimizeActivity.this);
                    break;
                case MSSG_MEM_CLEAN_START:
                    break;
                case MSSG_MEM_CLEAN_END:
                    // Setting the flag before the check lets whichever clean ends second trigger
                    // the result.
                    memCleanDone = true;
                    checkCleanFinished();
                    break;
                case MSSG_TRASH_CLEAN_START:
                    break;
                case MSSG_TRASH_CLEAN_END:
                    trashCleanDone = true;
                    checkCleanFinished();
                    break;
                case MSSG_FINISH:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
