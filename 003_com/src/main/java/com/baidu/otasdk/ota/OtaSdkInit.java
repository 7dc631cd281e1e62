/*
 * Sets up the OTA SDK inside a host app through one shared enum instance, using calls that must
 * come in order. attachBaseContext chooses the process and bootstraps the SDK there. onCreate
 * builds the plugin helper and sets its storage path and options. configProduct then creates an
 * agent for a product and registers it with OtaManagerService. onCreate and configProduct repeat
 * the process check, matching the running process name against the stored suffix or, for ':',
 * checking for the main process. Each agent gets a cached device id, system info from the app's
 * version name, and an upgrade whose install step does nothing.
 */
package com.baidu.otasdk.ota;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.commonlib.interfaces.IOtaAgent;
import com.baidu.commonlib.interfaces.IOtaSdkHelper;
import com.baidu.commonlib.interfaces.ISystemInfo;
import com.baidu.otasdk.bootstrap.OtaSdkBootstrap;
import com.baidu.otasdk.plugin.MacAddressUtil;
import com.baidu.otasdk.plugin.PluginTaskReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 该类提供了OtaSdk初始化和配置功能。
 * 经过该类初始化及配置后即可使用OtaSdk。
 *
 */
public enum OtaSdkInit {
    /**
     * The only instance, so every caller shares the fields below; volatile makes each write
     * visible to readers on other threads.
     */
    INSTANCE;
    private static final String OTAFORDAISHU_PREFRENCE_NAME = "otafordaishu";
    private static final String OTAFORDAISHU_VER_KEY = "otafordaishu_version";
    private static final String OTAFORDAISHU_DID_KEY = "otafordaishu_did";
    private static final String END_PROCESS_NAME_DEFAULT = ":otasdk";

    private static final String TAG = OtaSdkInit.class.getSimpleName();
    //定义helper是OtaSdk插件内核的核心变量
    private volatile IOtaSdkHelper mHelper = null;
    /**
     * Stored by onCreate before its process check and read by configProduct, isSelfProcess and
     * DefaultSystemInfo, so those need onCreate to have run first.
     */
    private volatile Context mContext;
    /**
     * Suffix that isSelfProcess matches against the process name, or ':' for the main process;
     * only a non-null name passed to attachBaseContext replaces the default.
     */
    private volatile String mEndProcessName = END_PROCESS_NAME_DEFAULT;
    //线程安全的布尔变量，使用volatile保证内存可见性，mIsKilled代表我们的进程是否需要被杀死
    private volatile boolean mIsKilled = true;

    /**
     * onCreate(Context context)
     * 在OtaSdk进程中创建并初始化helper。
     * helper创建成功后，mHelper不再为null。
     *
     * @param context 上下文对象
     */
    public void onCreate(Context context) {
        if (context == null) {
            Log.w(TAG, "onCreate: Context context is null");
            return;
        }
        mContext = context;
        // 判断当前进程是否正确
        if (!isSelfProcess()) {
            Log.w(TAG, "not otasdk process");
            return;
        }

        //创建otaSdk的helper
        IOtaSdkHelper helper = OtaSdkBootstrap.createHelper(context);
        // With no helper, mHelper stays null and configProduct later returns without creating an
        // agent.
        if (helper != null) {
            PluginTaskReporter.start(helper);
            mHelper = helper;
            initService(helper, context);
        } else {
            Log.e(TAG, "helper is null");
        }
    }

    /**
     * attachBaseContext(Context context, String endProcessname)
     *
     * @param context 上下文对象
     * @param endProcessname 新建的OtaSdk进程名字
     */
    public void attachBaseContext(Context context, String endProcessname) {
        // Only ':' turns killing off. ':' gives false, while null or any other name gives true, so
        // this overload never reaches the main-process error below.
        boolean isKill = !":".equals(endProcessname);
        attachBaseContext(context, endProcessname, isKill);
    }
    /**
     * attachBaseContext(Context context)
     * 预初始化Otasdk运行环境信息，使用默认的进程名。
     *
     * @param context 上下文对象
     */
    public void attachBaseContext(Context context) {
        attachBaseContext(context, null);
    }
    public void attachBaseContext(Context base, String processName, boolean isKill) {
        Log.d(TAG, "attachBaseContext");
        if (base == null) {
            Log.e(TAG, "attachBaseContext: context base is null");
            return;
        }
        // 当传进来的processName为null，代表用默认的进程名，代表的是我们的进程
        // 否则为宿主自定义的进程名
        if (processName == null) {
            processName = END_PROCESS_NAME_DEFAULT; //":otasdk"
        } else {
            // A null name leaves mEndProcessName as it was, which is the default unless an earlier
            // call changed it.
            mEndProcessName = processName;
        }
        // mIsKilled is stored even when the call returns early just below.
        mIsKilled = isKill;
        //进程名为":"（主进程）时，isKill不能为true
        if (processName.equals(":") && isKill) {
            Log.e(TAG, "when the process is mainProcess, the isKilled can not be true");
            return;
        }

        //此处进行初始化判断
        if (processName.equals(":")) {
            // For ':' the SDK bootstraps only if this code is running in the app's main process.
            if (isMainProcessRunning(base)) {
                //在主进程中初始化
                OtaSdkBootstrap.init(base);
                OtaManagerService.setIsKilled(isKill);
            }
        } else {
            String currentProcess = getProcessName();
            Log.d(TAG, "processName: " + currentProcess);
            // Suffix match: for example, a process named '<package>:otasdk' passes for ':otasdk'.
            // A null name from getProcessName skips bootstrapping.
            if (currentProcess != null && currentProcess.endsWith(processName)) {
                OtaSdkBootstrap.init(base);
                OtaManagerService.setIsKilled(isKill);
            }
        }
    }

    /**
     * configProduct(String productId, String productKey, String branch)
     * 配置OtaSdk，使用默认的系统信息。
     *
     * @param productId 产品Id
     * @param productKey 产品密钥
     * @param branch 渠道
     */
    public void configProduct(String productId, String productKey, String branch) {
        configProduct(productId, productKey, branch, null);
    }

    /***
     * configProduct(String productId, String productKey, String branch, ISystemInfo systemInfo)
     * configProduct重载方法
     *
     * 调用该函数的前提是在方法attachBaseContext、onCreate方法调用后
     * 当mHelper或mContext为null的时候
     * 没法注入Agent信息。
     * @param productId 产品ID
     * @param productKey 产品密钥
     * @param branch 渠道
     * @param systemInfo 系统信息，为null时使用默认实现
     */
    public void configProduct(String productId, String productKey, String branch,
                              ISystemInfo systemInfo) {
        // 判断当前进程是否正确
        if (!isSelfProcess()) {
            Log.w(TAG, "not otasdk process");
            return;
        }
        // A null id or key throws, while a null or empty branch only skips the channel field
        // below.
        if (productId == null || productKey == null) {
            throw new IllegalArgumentException();
        }

        IOtaSdkHelper helper = mHelper;
        Context context = mContext;
        // Both are set only by onCreate, so a call made before it, or in a process where onCreate
        // stopped early, logs and returns.
        if (helper == null || context == null) {
            Log.d(TAG, "helper is null");
            Log.e(TAG, "helper or context is null");
            return;
        }
        if (systemInfo == null) {
            systemInfo = new DefaultSystemInfo();
        }

        //跳过安装步骤的升级实现
        SkipInstallUpgrade upgrade = new SkipInstallUpgrade(context);

        // 以下是创建Agent
        Log.d(TAG, "agent attach");
        IOtaAgent agent = null;
        // The device id is read from preferences, or created and stored on first use.
        String did = getDeviceId(context);
        try {
            // Any exception from the helper is logged and handled like a null agent.
            agent = helper.getInst(did,productId, productKey, systemInfo, upgrade);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        if (agent == null) {
            Log.d(TAG, "agent is null");
            return;
        }

        // 添加自定义字段
        if (!TextUtils.isEmpty(branch)) {
            agent.addReqMetaField("channel", branch);
        }

        // 配置升级类型
        HashMap<String, String> configs = new HashMap<String, String>();
        configs.put("upgradeType", "3");

        // Only an agent that passed every check above is configured and then registered with
        // OtaManagerService under productId.
        agent.config(configs);

        // 注册OtaAgent到OtaManagerService
        OtaManagerService.registerAgent(productId, agent);
        Log.d(TAG, "agent added is success!!!");
    }

    /**
     * initService(IOtaSdkHelper helper, Context context)
     * 设置升级文件的存储路径及扩展参数
     * @param helper 插件核心对象
     * @param context 设备的上下文对象
     */
    private void initService(IOtaSdkHelper helper, Context context) {
        // Upgrade files go under the app's private files directory.
        helper.setUpgradePath(context.getFilesDir().getPath());
        helper.setExtOption( 1, "400");
        helper.setExtOption( 2, "10000");
        helper.setExtOption( 3, "60000");
        helper.setExtOption( 4, "4");
        helper.setExtOption( 5, "1");
    }
    //跳过安装过程
    private class SkipInstallUpgrade extends DefaultUpgradeImpl {
        public SkipInstallUpgrade(Context context) {
            super(context);
        }
        @Override
        protected String verify(File file, String sign) {
            return super.verify(file, sign);
        }
        /**
         * Returns an empty string and leaves the downloaded file as it is; verify above still runs
         * the inherited check.
         */
        @Override
        protected String install(File file) {
            // just complete, don't do install
            return "";
        }
        @Override
        protected boolean isSystemUpgrade() {
            return false;
        }
    }
    //用于系统版本回调辅助类
    private class DefaultSystemInfo implements ISystemInfo {
        @Override
        public String getVersion() {
            return readVersionName();
        }

        /**
         * CPU and model are fixed strings, not read from the device.
         */
        @Override
        public String getCPU() {
            //此处需要提供CPU型号用于升级
            //此处喂入假样例
            return "daishuapk_cpu";
        }

        @Override
        public String getModel() {
            //此处需要提供Model型号用于升级
            //此处喂入假样例
            return "daishuapk_model";
        }
        private String readVersionName() {
            String version = "0.0.0.0";
            Context context = mContext;
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;
                // 规范为1.2.3.4格式，不符合规范时使用默认版本
                version = version == null ? "" : isValidVersion(version);
                if ("".equals(version)) {
                    version = "0.0.0.0";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return version;
        }
    }
    /**
     * Finds the entry whose pid is this process and returns true if its name is the package name
     * or the application's declared process name. Returns false when the activity manager, its
     * list or a matching entry is missing.
     */
    private static boolean isMainProcessRunning(Context base) {
        ActivityManager am = (ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if(processes == null) {
            return false;
        }
        for(ActivityManager.RunningAppProcessInfo info : processes) {
            if(info.pid != android.os.Process.myPid()) {
                continue;
            }
            if(info.processName.equals(base.getPackageName())) {
                return true;
            }
            ApplicationInfo ai = base.getApplicationInfo();
            if(ai != null && info.processName.equals(ai.processName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * With ':' this tests for the main process; otherwise the running process name must end with
     * the stored suffix, so a null name fails.
     */
    private boolean isSelfProcess() {
        if(mEndProcessName.equals(":")) {
            return isMainProcessRunning(mContext);
        }
        String processName = getProcessName();
        return processName != null && processName.endsWith(mEndProcessName);
    }
    private static String getProcessName() {
        // The platform names the process from API 28 on; /proc/self/cmdline, below, names the host
        // program where the app does not run in its own zygote process.
        if (Build.VERSION.SDK_INT >= 28 && !TextUtils.isEmpty(android.app.Application.getProcessName())) {
            return android.app.Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");

            byte[] buffer = new byte[256];
            int len = 0;
            int b;

            // Reads one byte at a time and stops at the first zero byte, which ends the first
            // argument, at end of file, where read returns -1, or after 256 bytes, so a longer
            // name is cut short.
            while ((b = in.read()) > 0 && len < buffer.length)
                buffer[len++] = (byte) b;

            // An empty read falls through to null, as does any I/O error.
            if (len > 0) {
                String s = new String(buffer, 0, len, "UTF-8");
                return s;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * Builds a fallback id from build properties: '35' followed by seven digits, each a Build
     * field's length mod 10 (a 12-character BOARD adds 2). The hash of that string becomes the
     * UUID's high bits and the hash of Build.SERIAL, read by reflection, becomes its low bits.
     */
    private static String getUUID() {
        String devIDShort = "35"
                + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10;

        try {
            Field field = Build.class.getField("SERIAL");
            String serial = field.get(null).toString();
            return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(devIDShort.hashCode(), "serial".hashCode()).toString();
        }
    }

    /**
     * 获取设备ID，首次生成后通过key-value方式缓存
     */
    private synchronized String getDeviceId(Context context) {
        // An empty string means no id is stored yet. The method is synchronized, so concurrent
        // first calls do not both create and write an id.
        String cver = getVerFromPreference(context, OTAFORDAISHU_DID_KEY, "");
        if (!"".equals(cver)) {
            return cver;
        }
        // A MAC address is preferred, and the build-based UUID is used when it is empty. Whichever
        // is chosen is stored and returned by all later calls.
        String mac = MacAddressUtil.getMacAddress(context);
        if (TextUtils.isEmpty(mac)) {
            mac = getUUID();
        }
        setVerFromPreference(context, OTAFORDAISHU_DID_KEY, mac);
        return mac;
    }
    /**
     * 从缓存中读取字符串值
     */
    private synchronized String getVerFromPreference(Context c, String key, String v) {
        // Mode 0 keeps the file private to the app; v comes back when the key is absent.
        SharedPreferences shared = c.getSharedPreferences(OTAFORDAISHU_PREFRENCE_NAME, 0);
        return shared.getString(key, v);
    }
    private static String isValidVersion(String cver) {
        String version = cver.replace(".", "").replace(" ", "");
        Pattern pa = Pattern.compile("[0-9]*");
        Matcher ma = pa.matcher(version);
        if(ma.matches() == false) {
            return "";
        }
        cver = cver.replace(" ", "");
        String[] vers = cver.split("\\.");
        StringBuffer buffer = new StringBuffer("");
        int i = 0;
        for(i = 0 ; i < vers.length && i < 4 ; i++) {
            buffer.append(vers[i]);
            // A dot follows each part except the last part given and the fourth.
            if(i != vers.length - 1 && i != 3) {
                buffer.append(".");
            }
        }
        for(; i < 4 ; i++) {
            if(i != 4) {
                buffer.append(".");
            }
            buffer.append("0");
        }
        return buffer.toString();
    }

    private synchronized void setVerFromPreference(Context c, String key, String v) {
        SharedPreferences.Editor editor = c.getSharedPreferences(OTAFORDAISHU_PREFRENCE_NAME, 0).edit();
        editor.putString(key, v);
        // commit writes to storage before returning.
        editor.commit();
    }
}
