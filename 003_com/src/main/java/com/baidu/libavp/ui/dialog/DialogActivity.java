/*
 * Shows a dialog-styled screen warning that one app is malicious. Its text comes from intent
 * extras that start() packs, and its uninstall and ignore buttons are handled by separate listener
 * classes that read the package-private pkgName and appName fields. Each way out reports an
 * outcome code for the app name: 0 for uninstall, 1 for ignore, and 2 from onBackPressed for the
 * back key.
 */
package com.baidu.libavp.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.libavp.R;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class DialogActivity extends Activity {
    public static final String PKGNAME_EXTAR = "com.baidu.libavp.ui.dialog.PKGNAME_EXTAR";
    public static final String APPNAME_EXTRA = "com.baidu.libavp.ui.dialog.APPNAME_EXTRA";
    public static final String PKGRISKITEM = "com.baidu.libavp.ui.dialog.PKGRISKITEM";

    /**
     * Package-private so the click listeners can read them; bindIntentData overwrites both,
     * possibly with null when an extra is missing.
     */
    String pkgName = "";
    String appName = "";

    private Button uninstallButton;
    private Button ignoreButton;
    private TextView appNameView;
    private TextView riskDescView;

    private void bindIntentData() {
        pkgName = getIntent().getStringExtra(PKGNAME_EXTAR);
        appName = getIntent().getStringExtra(APPNAME_EXTRA);

        //在应用上方的提示信息当应用名字太长时进行截取
        if (appName != null && appName.length() > 6) {
            // Example: a 10-character name keeps its first 6 characters followed by "..."; names
            // of 6 characters or fewer stay whole.
            appName = appName.substring(0, 6) + "...";
        }
        // With a missing or empty name the view keeps whatever text it already had.
        if (!TextUtils.isEmpty(appName)) {
            appNameView.setText(appName + "为恶意应用，建议卸载");
        }

        // The risk text is built by InstallBCIntentService from the scan result's risk keys.
        String desc = getIntent().getStringExtra(PKGRISKITEM);
        if (!TextUtils.isEmpty(desc)) {
            riskDescView.setText(desc);
        }
    }

    public static void start(Context context, String appName, String riskItem, String packageName) {
        Intent starter = new Intent(context, DialogActivity.class);
        // Callers such as a service start this from a non-activity context, where the platform
        // rejects an activity start without a new task.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(APPNAME_EXTRA, appName);
        starter.putExtra(PKGNAME_EXTAR, packageName);
        starter.putExtra(PKGRISKITEM, riskItem);
        context.startActivity(starter);
    }

    //当返回键按下时上报
    @Override
    public void onBackPressed() {
        //上报业务方
        ReportHelp.INSTANCE.reportRiskAppPopup(appName, 2);
        //返回默认的点击返回键后的执行动作
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing hooks bracket the lifecycle body, so the exit call must stay the last statement.
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        //初始化当前应用的样式
        setTheme(R.style.dialogActivity);
        // The theme set just above has to come before this call to apply to the window being
        // created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        //初始化所有的视图
        initViews();
        //绑定intet中的数据
        bindIntentData();
        //绑定所有的监听事件
        bindListeners();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    /**
     * Must run before bindIntentData and bindListeners, which both use these view fields.
     */
    private void initViews() {
        appNameView = findViewById(R.id.tv_risk_app_name);
        riskDescView = findViewById(R.id.tv_risk_dec);
        uninstallButton = findViewById(R.id.btn_uninstall_app);
        ignoreButton = findViewById(R.id.btn_ignore_app);
    }

    /**
     * Each listener gets the activity itself so it can read the bound names and finish the dialog.
     */
    private void bindListeners() {
        uninstallButton.setOnClickListener(new UninstallClickListener(this));
        ignoreButton.setOnClickListener(new IgnoreClickListener(this));
    }

    /**
     * Only wraps the default behaviour in tracing hooks.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
