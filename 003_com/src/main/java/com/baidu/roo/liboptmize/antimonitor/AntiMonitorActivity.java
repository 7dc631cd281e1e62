/*
 * Runs the privacy anti-monitoring check screen. It lists the apps that hold the microphone,
 * camera and location permissions, drives a presenter through a set of check items, and walks the
 * user through uninstalling flagged apps. onCreate must build the views first, then fill the
 * permission lists, which also stores the microphone app list, and only then start the presenter
 * with that list and the check item ids. The presenter reports back through start, finish and
 * checkOfResult. Uninstalls arrive through uninstall, which prunes the lists and advances the risk
 * dialogs, while checkResult, riskApps and riskIndex are shared by the result, advice and per-app
 * dialogs.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ToastHelper;
import com.baidu.common.date.AppExistDaysCalc;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.libavp.core.LoggerUtils;
import com.baidu.libavp.ui.receiver.UninstallReceiver;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.antimonitor.presenter.AntimonitorPresenter;
import com.baidu.roo.liboptmize.antimonitor.view.CheckItemView;
import com.baidu.roo.liboptmize.antimonitor.view.IAntiMonitorView;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.roo.liboptmize.scanvirusdisplay.ScanVirusActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Instrumented
public class AntiMonitorActivity extends Activity implements IAntiMonitorView,
        UninstallReceiver.CallBack {

    private static final String TAG = "AntiMonitorActivity";
    private TextView safetyTitle;
    private LinearLayout appListRoot;
    /**
     * Ids of the CheckItemView children in layout order, passed unchanged to every
     * presenter.startCheck call.
     */
    private List<Integer> checkItemIds = new ArrayList<>();
    /**
     * Flagged apps taken from checkResult under ct_monitorapp. The list shrinks as apps are
     * uninstalled, and riskIndex points into it.
     */
    private List<AppPackage> riskApps;
    TextView hintText;
    Button nextButton;
    /**
     * Findings keyed by check item id, where an empty map means all clear. Values are cast per
     * key: a List for ct_monitorapp and a String for ct_voice_transmission.
     */
    private Map<Integer, Object> checkResult;
    /**
     * Apps holding the microphone permission. loadGroupApps replaces this list, and it is passed
     * to every startCheck call.
     */
    private List<PackageInfo> microPackages = new ArrayList<>();
    /**
     * The per-app uninstall dialog on screen, or null. uninstall only advances to the next app
     * while this is set.
     */
    AlertDialog uninstallDialog;
    private Map<Integer, CheckItemView> checkItems = new HashMap<>();
    /**
     * Becomes true once results arrive. Until then, leaving needs a second back press.
     */
    private boolean checkFinished = false;

    /**
     * The microphone, camera and location app containers, in that order. Each is tagged with its
     * title view and its permission.
     */
    ViewGroup[] permissionGroups;
    TextView resultText;
    private AntimonitorPresenter presenter;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always warns.
     */
    private long lastBackPressTime;
    private LinearLayout microAppsLayout;
    /**
     * Index into riskApps of the app the uninstall dialog is offering.
     */
    int riskIndex = 0;


    /**
     * Only direct children of the items layout that are CheckItemView become check items; all
     * other children are skipped.
     */
    private void initViews() {
        //初始化所有检测项的检测状态
        LinearLayout parent = findViewById(R.id.ll_antimonitor_items);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof CheckItemView) {
                checkItemIds.add(v.getId());
                checkItems.put(v.getId(), (CheckItemView) v);
            }
        }

        // 下一步的按钮
        nextButton = findViewById(R.id.bt_monitor_next);
        // 最终结果显示的TV
        resultText = findViewById(R.id.tv_anti_result);
        // 提示hint
        hintText = findViewById(R.id.tv_hint);
        safetyTitle = findViewById(R.id.tv_safety_title);
        // 关联的权限获取应用的TV
        TextView tvPermMicro = findViewById(R.id.tv_micro_perm);
        // These tags hold the permission display names that the group titles and the reported keys
        // are built from.
        tvPermMicro.setTag("麦克风");
        TextView tvPermCamera = findViewById(R.id.tv_camera_perm);
        tvPermCamera.setTag("摄像头");
        TextView tvPermLocation = findViewById(R.id.tv_location_perm);
        tvPermLocation.setTag("定位");

        // 关联的权限的应用List
        // 麦克风权限可用应用
        microAppsLayout = findViewById(R.id.ll_apps_micro);
        // Keyed tags let loadGroupApps and removeUninstalledApp find, from a group alone, its
        // title view and the permission whose holders it lists.
        microAppsLayout.setTag(R.id.KEY_TAG_ASSOCIATE_TV, tvPermMicro);
        microAppsLayout.setTag(R.id.KEY_TAG_ASSOCIATE_PERMISSION, Manifest.permission.RECORD_AUDIO);

        LinearLayout llAppCamera = findViewById(R.id.ll_apps_camera);
        llAppCamera.setTag(R.id.KEY_TAG_ASSOCIATE_TV, tvPermCamera);
        llAppCamera.setTag(R.id.KEY_TAG_ASSOCIATE_PERMISSION, Manifest.permission.CAMERA);

        // 暂时不获取此权限可用应用
        LinearLayout llAppLocation = findViewById(R.id.ll_apps_location);
        llAppLocation.setTag(R.id.KEY_TAG_ASSOCIATE_TV, tvPermLocation);
        llAppLocation.setTag(R.id.KEY_TAG_ASSOCIATE_PERMISSION, "");

        // 应用列表外层root
        appListRoot = findViewById(R.id.ll_applist_root);

        permissionGroups = new ViewGroup[]{
                microAppsLayout,
                llAppCamera,
                llAppLocation};
    }

    /**
     * Returns the screen to its in-progress state before a re-run. Back presses need confirmation
     * again, and the result stays hidden until showFinalResult.
     */
    private void resetViews() {
        checkFinished = false;
        resultText.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);

        for (int i : checkItems.keySet()) {
            CheckItemView view = checkItems.get(i);
            view.reset();
        }
    }

    /**
     * Each loadGroupApps call also builds that group's app views, and this method is called only
     * from onCreate. Each entry maps "有<name>权限应用个数" to a count; for example, two camera apps give
     * the camera key the value "2".
     */
    private void reportPermissionStats() {
        Map<String, String> permMap = new HashMap<>(permissionGroups.length);
        for (ViewGroup group : permissionGroups) {
            int appNums = loadGroupApps(group);
            TextView groupDescText = (TextView) group.getTag(R.id.KEY_TAG_ASSOCIATE_TV);
            String name = "有" + groupDescText.getTag() + "权限应用个数";
            String value = String.valueOf(appNums);
            permMap.put(name, value);
        }
        ReportHelp.INSTANCE.reportPrivaceSafety(permMap);
    }

    /**
     * Runs when no uninstall dialog is left to show. It resets riskIndex, rewrites the result and
     * button text from the remaining findings, and marks the app-monitor item clear once riskApps
     * is empty.
     */
    private void showCheckResult() {
        // 异常集合 checkResult 获取异常项
        if (checkResult == null) {
            LoggerUtils.d(TAG, "mCheckResult == null");
            return;
        }
        riskIndex = 0;
        resultText.setText(checkResult.isEmpty() ? R.string.TV_CHECK_OF_RESULT_SAFE
                : R.string.TV_CHECK_OF_RESULT_RISK);
        nextButton.setText(checkResult.isEmpty() ? R.string.BT_CHECK_OF_RESULT_SAFE
                : R.string.BT_CHECK_OF_RESULT_RISK);

        if (riskApps != null) {
            checkItems.get(R.id.ct_monitorapp).finishCheck(riskApps.isEmpty());
        }
    }

    /**
     * 界面接口函数<br/>
     * 根据检测，设置界面内容
     *
     * @param checkResult 检测出的异常项
     */
    @Override
    public void checkOfResult(Map<Integer, Object> checkResult) {
        // The result is shown from the map's emptiness before the map is stored. riskApps is the
        // same list object held in the map, so removing entries from it also changes checkResult's
        // list.
        showFinalResult(checkResult.isEmpty());
        this.checkResult = checkResult;
        if (checkResult.containsKey(R.id.ct_monitorapp)) {
            riskApps = (List) checkResult.get(R.id.ct_monitorapp);
        }
    }

    /**
     * 界面接口函数<br/>
     * 根据检测返回结果，设置界面内容
     *
     * @param itemId     检测item的id
     * @param isAllClear 是否检测通过
     */
    @Override
    public void finish(int itemId, boolean isAllClear) {
        // This two-argument finish is the view callback; the no-argument Activity.finish is the
        // one that closes the screen. The hint change is posted to the UI thread, and only
        // ct_voice_transmission affects it.
        if (checkItems.containsKey(itemId)) {
            this.checkItems.get(itemId).finishCheck(isAllClear);
        }
        // 语音传输检测项的特殊处理
        runOnUiThread(new HideHintRunnable(this, itemId));
    }

    @Override
    public void onError(int module, int errorCode) {

    }

    @Override
    public void onBackPressed() {
        // Back goes through the double-press guard instead of closing at once.
        handleBackAction();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_monitor);
        presenter = new AntimonitorPresenter();
        presenter.attachView(this);
        // Removes the receiver entry of a previous instance, found by the hash saved in
        // onSaveInstanceState, before this instance registers under its own hash.
        unregisterSavedReceiver(savedInstanceState);
        UninstallReceiver.getInstance().register(hashCode(), this, this);
        initViews();
        updateSafetyTitle();
        // Must run before startCheck, because it fills microPackages, which startCheck receives.
        reportPermissionStats();
        nextButton.requestFocus();
        // 开始全部检测
        presenter.startCheck(microPackages, checkItemIds);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        // The receiver entry is keyed by hashCode, the same key used when registering.
        UninstallReceiver.getInstance().unregister(hashCode());
        presenter.stopWork();
        presenter.detachView();
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void start(int itemId) {
        // Marks the item as running if it is on screen. The hint is shown only for
        // ct_voice_transmission.
        if (this.checkItems.containsKey(itemId)) {
            this.checkItems.get(itemId).startChecking();
        }

        runOnUiThread(new ShowHintRunnable(this, itemId));
    }

    public void stepAction(View view) {
        // The button's mode is read from its text. The risk label opens the advice dialog, and any
        // other text runs the whole check again.
        String next = getStringSafe(R.string.BT_CHECK_OF_RESULT_RISK);
        if (nextButton.getText().equals(next)) {
            ReportHelp.INSTANCE.report("click_optimization(antimon)", "click_optimization(antimon)");
            showRecommendDialog();
        } else {
            ReportHelp.INSTANCE.report("click_retest(antimon)", "click_retest(antimon)");
            // 重新扫描
            resetViews();
            // The re-run uses the current microPackages, which uninstall has already pruned.
            presenter.startCheck(microPackages, checkItemIds);
        }
    }

    @Override
    public void uninstall(String pkgName) {
        // Drops the package's item views and its microPackages entry. If it is the app the
        // uninstall dialog is offering, it records the success and moves on.
        removeUninstalledApp(pkgName);
        removePackageFromList(pkgName);
        if (riskApps != null) {
            int size = riskApps.size();
            if (riskIndex < size && pkgName.equals(riskApps.get(riskIndex).getPackageName())) {
                AppPackage apk = riskApps.get(riskIndex);
                ReportHelp.INSTANCE.reportUninstallSuccessfully(apk.getLebal());
                if (uninstallDialog != null) {
                    // riskIndex is not advanced, because removing the entry shifts the next app
                    // into the same index. For example, with [A,B,C] at index 0, uninstalling A
                    // leaves [B,C], and the next dialog offers B.
                    riskApps.remove(riskIndex);

                    // Once no risky apps remain, the ct_monitorapp finding is dropped, so
                    // showCheckResult can report all clear if nothing else is left.
                    if (riskApps.isEmpty()) {
                        checkResult.remove(R.id.ct_monitorapp);
                    }

                    uninstallDialog.dismiss();
                    uninstallDialog = null;
                    showNextRiskDialog();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved hash lets the next instance unregister this instance's receiver entry.
        outState.putInt(AntiMonitorActivity.class.getSimpleName(), hashCode());
        super.onSaveInstanceState(outState);
    }

    private void unregisterSavedReceiver(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int hash = savedInstanceState.getInt(AntiMonitorActivity.class.getSimpleName());
            UninstallReceiver.getInstance().unregister(hash);
        }
    }

    /**
     * Linear search. If the package is absent, the index ends at size and nothing is removed.
     */
    private void removePackageFromList(String pkgName) {
        int index = 0;
        for (index = 0; index < microPackages.size(); index++) {
            if (microPackages.get(index).packageName.equals(pkgName)) {
                break;
            }
        }
        if (index < microPackages.size()) {
            microPackages.remove(index);
        }
    }

    /**
     * Builds one advice text from the findings present: up to three risky app labels, the voice
     * transmission tip string, and a DNS hint for ct_micro_hook.
     */
    private void showRecommendDialog() {
        riskIndex = 0;
        View recommendView = LayoutInflater.from(this)
                .inflate(R.layout.recommend_dialog, null);

        TextView tvRecommend =
                (TextView) recommendView.findViewById(R.id.tv_recommend);

        StringBuilder sb = new StringBuilder();
        if (checkResult.containsKey(R.id.ct_monitorapp)) {
            sb.append("建议卸载疑似麦克风权限风险应用").append("\n");
            sb.append('(');
            // Up to three labels are joined with 、, and a fourth entry ends the list with ...).
            // For example, [A,B,C,D] gives (A、B、C、...), and [A,B] gives (A、B) once the trailing 、
            // is deleted below.
            for (int k = 0; k < riskApps.size(); k++) {
                if (k == 3) {
                    sb.append("...)").append("\n").append("\n");
                    break;
                } else {
                    String lebal = riskApps.get(k).getLebal();
                    // Labels longer than six characters keep their first seven characters followed
                    // by "...". For example, a ten-character label becomes seven characters plus
                    // "...".
                    if (lebal.length() > 6) {
                        lebal = lebal.substring(0, 7) + "...";
                    }
                    sb.append(lebal + "、");
                }
            }
            // Closes the bracket only when the loop ended without the "..." branch, which closes
            // it itself.
            if (riskApps.size() <= 3) {
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")").append("\n").append("\n");
            }
        }
        if (checkResult.containsKey(R.id.ct_voice_transmission)) {
            String voiceTip = (String) checkResult.get(R.id.ct_voice_transmission);
            sb.append(voiceTip).append("\n");
        }
        if (checkResult.containsKey(R.id.ct_micro_hook)) {
            sb.append("建议修改DNS配置").append("\n").append("\n");
        }
        tvRecommend.setText(sb.toString());
        AlertDialog recommendDialog = new AlertDialog.Builder(this).create();
        Window window = recommendDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        recommendDialog.setView(recommendView);
        recommendDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        Resources resources = this.getResources();

        // The width override and the close button's listener are both applied only when resources
        // are available.
        if (resources != null) {
            params.width = (int) resources.getDimension(R.dimen.x720_0);
            window.setAttributes(params);
            View bt_iknow = recommendView.findViewById(R.id.bt_iknow);
            bt_iknow.setOnClickListener(new DismissDialogListener(this, recommendDialog));
        }
    }


    /**
     * Shows the uninstall dialog for the app at riskIndex, or the summary through showCheckResult
     * once the index is past the end of riskApps.
     */
    final void showNextRiskDialog() {
        if (riskApps != null && riskApps.size() > riskIndex) {
            AppPackage app = riskApps.get(riskIndex);
            String name = app.getLebal();
            String pkg = app.getPackageName();
            View uninstallView = LayoutInflater.from(this)
                    .inflate(R.layout.uninstall_dialog, null);
            TextView riskTips =
                    (TextView) uninstallView.findViewById(R.id.tv_risk_app_name);
            if (name.length() > 6) {
                // Names over six characters keep six characters followed by "...".
                name = name.substring(0, 6) + "...";
            }
            riskTips.setText(name + "疑似存在恶意行为，");
            uninstallView.setTag(name);
            uninstallDialog = new AlertDialog.Builder(this).create();
            Window window = uninstallDialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            uninstallDialog.setView(uninstallView);
            uninstallDialog.show();
            WindowManager.LayoutParams params = window.getAttributes();

            Resources resources = this.getResources();
            if (resources != null) {
                params.width = (int) resources.getDimension(R.dimen.x800_0);
            }

            window.setAttributes(params);
            uninstallView.findViewById(R.id.btn_ignore_app).requestFocus();
            // Focus is requested on ignore and then on uninstall, so uninstall ends up focused.
            uninstallView.findViewById(R.id.btn_uninstall_app).requestFocus();
            View uninstallBtn = uninstallView.findViewById(R.id.btn_uninstall_app);
            uninstallBtn.setOnClickListener(new UninstallClickListener2(this, pkg));
            View cancelBtn = uninstallView.findViewById(R.id.btn_ignore_app);
            cancelBtn.setOnClickListener(new CloseDialogListener(this));

        } else {
            showCheckResult();
        }
    }

    /**
     * During a check, the first press shows a toast, and only a second press within two seconds
     * leaves. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
     * warn twice. After results, one press leaves.
     */
    private void handleBackAction() {
        if (!checkFinished) {
            //提示框
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                ToastHelper.showToast(getApplicationContext(),
                        "再次点击返回键，将退出隐私安全检测", Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
                return;
            }
        }
        //反注册广播器
        UninstallReceiver.getInstance().unregister(hashCode());
        // Leaving stops the presenter and every check item, and posts a ReStartScanEvent on the
        // default EventBus before closing.
        presenter.stopWork();
        exitAllChecks();
        EventBus.getDefault().post(new EvaluateActivity.ReStartScanEvent());
        this.finish();
    }


    /**
     * Fills in for an empty group's list. Margins, colour and text size are set only when
     * resources are available.
     */
    private TextView createPlaceholderView() {
        TextView placeholderText = new TextView(this);
        placeholderText.setText("暂无");
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        Resources resources = this.getResources();
        if (resources != null) {
            params.setMargins(0, (int) resources.getDimension(R.dimen.y60_0),
                    0, (int) resources.getDimension(R.dimen.y100_0));
            placeholderText.setLayoutParams(params);
            placeholderText.setTextColor(Color.WHITE);
            placeholderText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.x32_0));
        }
        return placeholderText;
    }

    private void updateSafetyTitle() {
        // title 显示 安全卫士体验时间
        int days = AppExistDaysCalc.getDays();
        String title = "隐私安全 ———— 已保护您的隐私" + days + "天";
        safetyTitle.setText(title);
    }

    /**
     * Fills one group with the installed apps holding its permission and returns their count, not
     * counting this app. For the microphone group, the list also becomes microPackages.
     */
    private int loadGroupApps(ViewGroup group) {
        String permStr = (String) group.getTag(R.id.KEY_TAG_ASSOCIATE_PERMISSION);
        List<PackageInfo> list = PackageManagerUtils.getPkgAppFromPermission(this, permStr);

        if (group.equals(microAppsLayout)) {
            microPackages = list;
        }
        TextView groupDescText = (TextView) group.getTag(R.id.KEY_TAG_ASSOCIATE_TV);
        boolean containSelf = false;
        // If the list is empty or holds only this app, no item views are added, and a placeholder
        // goes right after the group's title in appListRoot.
        if (list.size() == 0 || (list.size() == 1
                && list.get(0).packageName.equals(getPackageName()))) {
            // 列表为空或只有本应用
            containSelf = list.size() > 0;
            appListRoot.addView(createPlaceholderView(), indexInAppList(groupDescText) + 1);
        } else {
            // Otherwise the group and its parent container are made visible, and every app except
            // this one gets an item view.
            ViewGroup container = (ViewGroup) group.getParent();
            container.setVisibility(View.VISIBLE);
            group.setVisibility(View.VISIBLE);

            PackageManager pm = getPackageManager();
            for (PackageInfo packageInfo : list) {
                String packageName = packageInfo.packageName;
                if (packageName.equals(getPackageName())) {
                    containSelf = true;
                    continue;
                }
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                CharSequence applicationLebal = applicationInfo.loadLabel(pm);
                Drawable appIcon = applicationInfo.loadIcon(pm);
                View appItem = createAppItemView(appIcon, applicationLebal, packageName);
                group.addView(appItem);
            }
        }
        // The count excludes this app. For example, three holders including this app show 2, and a
        // list of only this app shows 0.
        groupDescText.setText("获取" + groupDescText.getTag()
                + "权限应用（共" + (containSelf && list.size() > 0 ? list.size() - 1 : list.size())
                + "个）");

        return containSelf && list.size() > 0 ? list.size() - 1 : list.size();
    }

    private void exitAllChecks() {
        for (int i : checkItems.keySet()) {
            this.checkItems.get(i).exit();
        }
    }

    private View createAppItemView(Drawable appIcon, CharSequence applicationLebal, String packageName) {
        View appItem = LayoutInflater.from(this).inflate(R.layout.app_item_safety, null);

        ImageView appIconImg = appItem.findViewById(R.id.iv_app_icon);
        appIconImg.setImageDrawable(appIcon);

        TextView appNameTv = appItem.findViewById(R.id.tv_app_name);
        // 过长的app name截断显示
        String label = applicationLebal.toString();
        // Labels longer than four characters keep five characters followed by "...". For example,
        // "ABCDEF" shows as "ABCDE...".
        appNameTv.setText(label.length() > 4 ? label.subSequence(0, 5) + "..." : label);

        Button appUninstallBt = appItem.findViewById(R.id.bt_app_uninstall);
        // Focus swaps the name for the uninstall button, and clicking the item starts the
        // uninstall of this package.
        appItem.setOnFocusChangeListener(
                new FocusVisibilityListener(this, appNameTv, appUninstallBt));
        UninstallClickListener listener = new UninstallClickListener(this, packageName);
        appItem.setOnClickListener(listener);

        Resources resources = this.getResources();
        if (resources != null) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            (int) resources.getDimension(R.dimen.y190_0));
            params.setMargins(12, 0, 12, 0);
            appItem.setLayoutParams(params);
            // removeUninstalledApp matches on this package tag, which is set only when resources
            // are available.
            appItem.setTag(packageName);
        }
        return appItem;
    }

    /**
     * 根据当前状态处理最终的结果
     *
     * @param isAllClear 是否安全
     */
    private void showFinalResult(boolean isAllClear) {
        // Set before posting, so the back guard stops asking for confirmation as soon as results
        // exist.
        checkFinished = true;

        runOnUiThread(new ShowResultRunnable(this, isAllClear));
    }

    String getStringSafe(int resID) {
        Resources resources = getResources();
        return resources == null ? "" : resources.getString(resID);
    }

    /**
     * In each still-visible group, removes the first item tagged with the package. A group left
     * empty is hidden along with its container and gets a placeholder.
     */
    private void removeUninstalledApp(String appPkg) {
        for (ViewGroup group : permissionGroups) {
            // 如果已经隐藏过了就不要再去判定了
            if (group.getVisibility() == View.GONE) {
                continue;
            }
            int j = group.getChildCount();
            // remove the uninstalled app view out
            for (int i = 0; i < j; i++) {
                View view = group.getChildAt(i);
                String tag = (String) view.getTag();
                if (tag != null && tag.equals(appPkg)) {
                    group.removeViewAt(i);
                    break;
                }
            }

            // The title count here comes from the remaining child count, not from the permission
            // list size.
            TextView groupTV = (TextView) group.getTag(R.id.KEY_TAG_ASSOCIATE_TV);
            if (group.getChildCount() == 0) {
                group.setVisibility(View.GONE);
                ViewGroup container = (ViewGroup) group.getParent();
                container.setVisibility(View.GONE);
                appListRoot.addView(createPlaceholderView(), indexInAppList(groupTV) + 1);
            }
            // title counter --
            groupTV.setText("获取" + groupTV.getTag() + "权限应用（共" + group.getChildCount() + "个）");
        }
    }

    /**
     * Returns the position of the view among appListRoot's direct children, or 0 if it is not
     * found, in which case a placeholder lands at index 1.
     */
    private int indexInAppList(View view) {
        int count = appListRoot.getChildCount();
        for (int i = 0; i < count; i++) {
            if (appListRoot.getChildAt(i) == view) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
