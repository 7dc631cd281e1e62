/*
 * Static entry point for the SDK. The host app calls attachBaseContext from
 * Application.attachBaseContext, which sets up the plugin framework. It then calls
 * onApplicationCreate from Application.onCreate, which stores the context and sets up callbacks,
 * reporting and plugins. Most scan and protection methods build a short JSON string and pass it
 * with a plugin package name to i.b, returning its boolean. startNetScanner and startDnsDetect
 * instead start a service in the host package and need the stored context.
 */
package com.baidu.tvsafe;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import c.b.libccb.CallbackMgr;

import com.baidu.common.d_2;
import com.baidu.report.ReportHelp;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginEventCallbacks;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * TVSafe SDK的接口类
 * <p><font color="red">安全SDK初始化必须在所有的插件加载前，即调用函数 {@link #onApplicationCreate(Context, String, String)} </font></p>
 */
public final class TVSafe {

    private static final String TAG = "TVSafe";
    /**
     * The sys.* pair is used when SDK_INT is above 19 and the persist.sys.* pair when it is 19 or
     * below; setCallback makes the choice.
     */
    private static final String CALL_BACK_PKG_NAME_TAG_ABOVE_5_KEY = "sys.callbackPkgName";
    private static final String CALL_BACK_CLS_NAME_TAG_ABOVE_5_KEY = "sys.callbackClsName";
    private static final String CALL_BACK_PKG_NAME_TAG_BELLOW_5_KEY = "persist.sys.callbackPkgName";
    private static final String CALL_BACK_CLS_NAME_TAG_BELLOW_5_KEY = "persist.sys.callbackClsName";

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private TVSafe() {}

    /**
     * 安全SDK启动初始化,于Application#onCreate中初始化安全SDK
     * @param context
     * @param callbackPkgName: 安全SDK需要回调调用方的packageName.回调调用方的package name, 例如com.example.callback
     * @param callbackClsName: 安全SDK需要回调调用方的实现类的类名.回调调用方的实现类的类名，例如com.example.callback.CallBackService
     */
    public static void onApplicationCreate(Context context, String callbackPkgName, String callbackClsName) {
        // The context is stored first, so the service-starting methods work once this call has
        // begun.
        TVSafe.context = context;
        //安全SDK的初始化必须在其他的插件加载前
        RePlugin.a.a();

        //先预设该安全SDK调用者的回调策略，即设置该回调的实现类，供其他插件或者调用方从回调中获取相应的安全策略等
        setCallback(context, callbackPkgName, callbackClsName);

        //安全SDK的初始化必须在其他的插件加载前
        init(context);

        d_2.b(context);

        // The wrapper is set up only when the string from h() does not contain "rootv".
        if(!com.qihoo360.replugin.a.b.h().contains("rootv")) {
            //wrapper为安全SDK的dns防劫持等业务提供支持
            com.baidu.wrapper.a.a().a(new m());
        }

    }

    /**
     * Wrapper客户端初始化，重要!！! 需在Application的attachBaseContext(Context base)中初始化
     * @param application
     */
    public static void attachBaseContext(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //解除Android P进程隐藏API的调用限制
            Reflection.a(application.getBaseContext());
        }

        //app热修复等热加载相关信息上传，同于安全检测等
        com.qihoo360.replugin.g embedConfig = new com.qihoo360.replugin.g();
        embedConfig.a(true);

        // The install callback is put on embedConfig before RePlugin.a.a starts with that config,
        // so installs done at startup are reported too.
        embedConfig.a(new RePluginEventCallbacks(application){
            @Override
            public void a(String name, InstallResult result) {
                super.a(name, result);
                // Only the part from the last separator on is kept, separator included.
                // "/data/app/p.apk" has its last '/' at 9 and yields "/p.apk"; a name with no
                // separator gives -1, so max keeps the whole name.
                name = name.substring(Math.max(0, name.lastIndexOf(File.separatorChar)));
                com.baidu.c.a.a().e(name, result.name());
            }
        });

        d_2.d(application.getBaseContext());

        //baidu v2 boot apk put extra----------------------------------------------start
        com.qihoo360.replugin.a.b.a(d_2.e(application.getBaseContext()));
        //baidu v2 boot apk put extra------------------------------------------------end

        RePlugin.a.a(application, embedConfig);
    }

    private static void init(Context context) {
        // DEBUG 日志
        com.baidu.common.d.a.a(true);
        //数据上报相关开启-----------------------start
        if(com.qihoo360.replugin.a.b.f()
                || com.qihoo360.replugin.a.b.e()
                || com.qihoo360.replugin.a.b.a().contains(":ned")) {

            // Runs when f() or e() is true or a() contains ":ned". If the check below also passes,
            // ReportHelp.INSTANCE.init runs a second time.
            ReportHelp.INSTANCE.init(context, d_2.e(context));
        }
        if ("com.coocaa.tvmanager".equals(com.qihoo360.replugin.a.b.h())
                && com.qihoo360.replugin.a.b.a().contains(":ui")) {
            ReportHelp.INSTANCE.init(context, d_2.e(context));
        }

        com.baidu.c.a.a().a(context, false);

        // The literal is on the left, so a null from d_2.e simply fails the test.
        if ("sdk_coocaa".equals(d_2.e(context))) {
            //need report launcher type
            com.baidu.c.a.a().o();
        }

        //sdk数据上传初始化相关内容
        //数据上报相关开启------------------------end

        //开启插件的检测扫描
        //安全检测插件，本地扫描引擎相关的初始化和开启工作，提供病毒和漏洞等扫描能力
        initPlugin(context);
    }

    /**
     * 设置该回调的实现类，供其他插件或者调用方从回调中获取相应的安全策略等
     * @param context
     * @param callbackPkgName
     * @param callbackClsName
     */
    private static void setCallback(Context context, String callbackPkgName, String callbackClsName) {

        // Steps run in this order: CallbackMgr, then i.a, which records the package and class
        // names, then the system properties.
        CallbackMgr.addCallback(context, callbackPkgName, callbackClsName);

        //设置调用方的packageName和对应的回调类的类路径
        i.a(callbackPkgName, callbackClsName);

        String pkgNameKey = CALL_BACK_PKG_NAME_TAG_ABOVE_5_KEY;
        String clsNameKey = CALL_BACK_CLS_NAME_TAG_ABOVE_5_KEY;

        if (Build.VERSION.SDK_INT <= 19) {
            pkgNameKey = CALL_BACK_PKG_NAME_TAG_BELLOW_5_KEY;
            clsNameKey = CALL_BACK_CLS_NAME_TAG_BELLOW_5_KEY;
        }
        // The boolean from setProperty is ignored; a failure is only logged inside it.
        setProperty(pkgNameKey, callbackPkgName);
        //此处使用wrapper内部回调服务类作为安全SDK的默认回调类
        setProperty(clsNameKey, "com.baidu.wrapper.DnsProtectionIntentService");
    }

    /**
     * 初始化需要的安全扫描插件
     * @param context
     */
    private static void initPlugin(Context context) {
        //初始化注册扫描引擎相关的插件
        i.a(context);
    }

    /**
     * 转义JSON字符串中的反斜杠和双引号
     */
    private static String escapeJson(String value) {
        // A null passes straight through; when it is concatenated into a JSON literal it becomes
        // the text null inside quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. The input a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 本地漏洞检测
     * @param outputPoc 返回展示结果的同时，是否返回对应的poc文件，若返回，进行加密传输
     * @return
     */
    public static boolean scanVuln(boolean outputPoc) {
        StringBuilder params = new StringBuilder();
        // outputPoc true gives {"withPoc":true}.
        params.append("{\"withPoc\":").append(outputPoc ? "true" : "false").append("}");
        return i.b("com.baidu.vulndetectionplugin", params.toString());
    }

    @Deprecated
    public static boolean startVulnDetectorUi() {
        return false;
    }

    /**
     * 病毒扫描，仅云端查杀
     * @param scanSysApp 是否扫描系统应用
     * @return
     */
    public static boolean scanVirus(boolean scanSysApp) {
        StringBuilder params = new StringBuilder();
        // The comma is part of each ternary branch; false gives {"sysApp":false,"onlyCloud":true}.
        params.append("{\"sysApp\":").append(scanSysApp ? "true," : "false,").append("\"onlyCloud\":true}");
        return i.b("com.baidu.avpplugin", params.toString());
    }

    /**
     * 全量病毒扫描，不限于云端查杀
     * @param scanSysApp 是否扫描系统应用
     * @return
     */
    public static boolean fullScanVirus(boolean scanSysApp) {
        StringBuilder params = new StringBuilder();
        // Same shape as scanVirus but with onlyCloud false, so true gives
        // {"sysApp":true,"onlyCloud":false}.
        params.append("{\"sysApp\":").append(scanSysApp ? "true," : "false,").append("\"onlyCloud\":false}");
        return i.b("com.baidu.avpplugin", params.toString());
    }

    /**
     * 给插件接入方预留的接口，表明接入方需要安全技术能力提供apk的检测接口，若本地以及SDK自己实现最好，未实现，使用SDK本地引擎处理
     * @param apkPath
     * @return
     */
    public static boolean scanApkFile(String apkPath) {
        // A null apkPath gives "path" : "null" as a string, not a JSON null.
        return i.b("com.baidu.avpplugin", "{\"type\" : \"file\", \"path\" : \"" + escapeJson(apkPath) + "\"}");
    }

    /**
     * 给插件接入方预留的接口，表明接入方需要安全技术能力提供多个apk的检测接口，若本地以及SDK自己实现最好，未实现，使用SDK本地引擎处理
     * @param apkPaths
     * @return
     */
    public static boolean scanApkFiles(List<String> apkPaths) {
        StringBuilder stringBuilder = new StringBuilder("{\"type\" : \"files\", \"paths\" : [");
        // The counter adds a comma after every item but the last, so paths a and b give ["a","b"]
        // and an empty list gives []. A null list throws at size().
        int size = apkPaths.size(), current = 0;
        for(String apkPath : apkPaths) {
            stringBuilder.append("\"").append(escapeJson(apkPath)).append("\"");
            if(++current != size) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append("]}");
        return i.b("com.baidu.avpplugin", stringBuilder.toString());
    }

    /**
     * 给插件接入方预留的接口，表明接入方需要安全技术能力提供对应目录的病毒扫描，本地为空。未实现，使用SDK本地引擎处理。
     * @param dirPath
     * @return
     */
    public static boolean scanDir(String dirPath) {
        // Built like scanApkFile, with type dir.
        return i.b("com.baidu.avpplugin", "{\"type\" : \"dir\", \"path\" : \"" + escapeJson(dirPath) + "\"}");
    }

    @Deprecated
    public static boolean startVirusScannerUi() {
        return false;
    }

    /**
     * 启动本地网络安全扫描
     * @return
     */
    public static boolean startNetScanner() {
        Intent intent = new Intent();
        // Fails fast with IllegalStateException if onApplicationCreate never ran. The service is
        // addressed by class name inside the host's own package.
        if (context == null) {
            throw new IllegalStateException("context is null, you may be forget call onApplicationCreate");
        }
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.ned.NedService"));
        context.startService(intent);
        return true;
    }

    @Deprecated
    public static boolean startNetScannerUi() {
        return false;
    }

    public static boolean startDnsDetect() {
        Intent intent = new Intent();
        if (context == null) {
            throw new IllegalStateException("context is null, you may be forget call onApplicationCreate");
        }
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.ned.NedService"));
        // The operation JSON is passed through CallbackMgr.encrypt before it is put in the extra.
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt("{\"op\":\"dnsdetect\"}"));
        context.startService(intent);
        return true;
    }

    /**
     * 获取域名对应的真实IP
     * @param domainUrl
     * @return
     */
    @Deprecated
    public static boolean getIPsUrlByDomainUrl(String domainUrl) {
        return false;
    }

    /**
     * 查询对应Url的安全等级
     * @param safeCheckUrl
     * @return
     */
    @Deprecated
    public static boolean queryUrlSafeLevel(String safeCheckUrl) {
        return false;
    }

    /**
     * 目前该接口仅用于在热启动情况下,外部调用重新初始化roo
     * @return
     */
    public static boolean isInitialized() {
        return i.a();
    }

    /**
     * 通过反射设置相应的全局属性，目前主要是提供给安全SDK去设置回调服务类去处理回调或者其他
     * @param key
     * @param value
     * @return
     */
    private static boolean setProperty(String key, String value) {
        // SystemProperties is reached by reflection. Because set is static, invoke ignores the
        // receiver c. Any exception, such as a missing method or denied access, is logged and
        // turns the result to false.
        boolean ret = true;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("set", String.class, String.class);
            method.invoke(c, key, value);
        } catch (Exception e) {
            com.baidu.common.d.a.d(TAG, e.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * 开启Dns本地劫持防护
     * @param
     * @return
     */
    public static boolean fixDns(Context context) {
        // The context argument is not used; only the option string differs between fixDns, stopDns
        // and checkDnsStatus.
        return i.b("com.baidu.libdnsprotection", "{\"option\":\"open\"}");
    }

    /**
     * 停止Dns本地劫持防护
     * @param
     * @return
     */
    public static boolean stopDns(Context context) {
        return i.b("com.baidu.libdnsprotection", "{\"option\":\"close\"}");
    }

    /**
     * 查询Dns本地劫持防护状态
     * @param
     * @return
     */
    public static boolean checkDnsStatus() {
        return i.b("com.baidu.libdnsprotection", "{\"option\":\"check\"}");
    }

    /**
     * 开启Arp防护
     */
    public static boolean startArpFirewall() {
        // ARP commands go to the same plugin as the DNS options but use the key arp_opt instead of
        // option.
        return i.b("com.baidu.libdnsprotection", "{\"arp_opt\":\"arp_start\"}");
    }

    /**
     * 停止Arp防护
     */
    public static boolean stopArpFirewall() {
        return i.b("com.baidu.libdnsprotection", "{\"arp_opt\":\"arp_stop\"}");
    }

    /**
     * 查询Arp状态
     */
    public static boolean checkArpFirewall() {
        return i.b("com.baidu.libdnsprotection", "{\"arp_opt\":\"arp_check\"}");
    }

    /**
     * 启动相关界面
     * @param action
     * @return
     */
    @Deprecated
    public static boolean startUi(String action) {
        return i.a(action);
    }

    /**
     * 可以特别参数化启动的对应安全插件
     * @param plugin : 插件名称
     * @param params ：启动参数，请参看受保护的SDK文档传入参数，非RooSDK自身的参数
     * @return
     */
    public static boolean start(String plugin, String params) {
        // plugin and params go to i.b unchanged. Unlike scanApkFile, nothing is escaped here, so
        // params must already be valid for the plugin.
        return i.b(plugin, params);
    }
}
