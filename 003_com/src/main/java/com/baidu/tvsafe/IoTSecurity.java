/*
 * Static facade that a TV host app calls to set up a plug-in framework and a set of security
 * features, then reach them through one class. attachBaseContext must run first: it stores the
 * Application context and sets up the plug-in runtime. onApplicationCreate then registers
 * callbacks and runs the process setup once the user policy allows it. Separately, init(broker, …)
 * builds an in-memory MQTT client, and connect signs in with credentials made by a method found in
 * the IoT hub plug-in. All other public calls check UserPolicy first and return a sentinel when
 * not permitted; DNS, ARP and vulnerability work goes to plug-ins through PluginBridge, and scans
 * go to services as encrypted JSON extras.
 */
package com.baidu.tvsafe;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import c.b.libccb.CallbackMgr;

import com.baidu.common.Utility;
import com.baidu.common.log.BDLog;
import com.baidu.common.ratelimiter.RateLimiter;
import com.baidu.common.userpolicy.UserPolicy;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.mobstat.CooperService;
import com.baidu.report.ReportHelp;
import com.baidu.sdktrashclean.SdkTrashCallbackService;
import com.baidu.sdktrashclean.TrashCleanCallback;
import com.baidu.sdktrashclean.TrashScanCallback;
import com.baidu.wrapper.DnsProtectionWrapperCheck;
import com.baidu.wrapper.TvShiledInitManager;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.base.IPC;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 *
 * 物联网安全能力接入开放接口
 *
 */
public final class IoTSecurity {
    /**
     * Log tag for BDLog, used when a system property cannot be set.
     */
    private static final String TAG = "IoTSecurity";

    /*
 * 系统5.0以上，设置属性值存储到内存；
 *
 */
    private final static String CALL_BACK_CLS_NAME_TAG_ABOVE_5_KEY = "sys.callbackClsName";
    /**
     * Used when Build.VERSION.SDK_INT is above KITKAT; properties without the persist. prefix do
     * not survive a reboot on Android.
     */
    private final static String CALL_BACK_PKG_NAME_TAG_ABOVE_5_KEY = "sys.callbackPkgName";

    /*
     * 系统5.0以下，设置属性值存储到机顶盒存储；
     *
     */
    private final static String CALL_BACK_CLS_NAME_TAG_BELLOW_5_KEY = "persist.sys.callbackClsName";
    /**
     * Used up to and including KITKAT (API 19); the persist. prefix makes Android keep the value
     * across reboots.
     */
    private final static String CALL_BACK_PKG_NAME_TAG_BELLOW_5_KEY = "persist.sys.callbackPkgName";

    /**
     * Per-topic count of publish calls, updated by publish before the message goes to the client.
     */
    private static HashMap<String, Long> publishMap = new HashMap<>();
    /**
     * Package-visible so other classes in this package can share it with this facade.
     */
    static HashMap<String, Long> subscribeMap = new HashMap<>();
    /**
     * Package-visible start time shared within the package; this class only sets it to zero.
     */
    static long connectStartTime = 0;
    private static long connectTime = 0;

    /**
     * Effective broker address after the system-property override, used to build mqttClient.
     */
    private static String broker;
    private static String clientId;
    private static String iotCoreId;
    private static String deviceKey;
    private static String deviceSecret;
    private static String encryptType;
    /**
     * Created fresh on each init(broker, …) call, so queued message state lives only in memory and
     * is lost when the process ends.
     */
    private static MqttClientPersistence dataStore;
    /**
     * Null until init(broker, …) succeeds; every MQTT pass-through below dereferences it, so init
     * must come before connect, publish and the rest.
     */
    private static MqttAsyncClient mqttClient;



    /**
     * Found in the IoT hub plug-in by preInit; stays null if the lookup fails, and then
     * generatePassword returns an empty string.
     */
    private static Method generatePassword = null;
    /**
     * Plug-in hook called by invoke(); stays null when preInit could not find it.
     */
    private static Method invoke = null;

    /**
     * Static so the static API can start services and build passwords without the caller passing a
     * context; set in attachBaseContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private IoTSecurity(){
        //no instance
    }

    /**
     * Same as the two-argument overload with backgroundReporter false, so the user policy is not
     * enabled here.
     */
    public static void attachBaseContext(Application context){
        attachBaseContext(context, false);
    }

    /**
     * Must run from Application.attachBaseContext before anything else: it stores the context that
     * init, generatePassword and every scan method read later.
     */
    public static void attachBaseContext(Application context, boolean backgroundReporter) {
        // UserPolicy is set up first, because every isPermitted and observe call below depends on
        // it.
        UserPolicy.init(context);
        if(backgroundReporter) {
            UserPolicy.enableUserPolicy();
        }
        IoTSecurity.context = context;
        // API 28 is where Android starts restricting hidden APIs; unseal runs before the plug-in
        // runtime and the reflective SystemProperties calls need them.
        if(Build.VERSION.SDK_INT >= 28) {
            Reflection.unseal(context.getBaseContext());
        }
        RePluginConfig config = new RePluginConfig();
        // Lets plug-in code load classes from the host when the plug-in lacks them, so shared SDK
        // classes resolve in both.
        config.setUseHostClassIfNotFound(true);
        config.setEventCallbacks(new PluginInstallEventCallbacks(context));
        RePlugin.App.attachBaseContext(context, config);
        // With consent already given, utilities, rate limiter, reporter ID and IPC channel start
        // now; otherwise the same four steps are queued until consent arrives.
        if(UserPolicy.isPermitted()) {
            Utility.init(context.getBaseContext());
            RateLimiter.init(context);

            Reporter.getInstance().setMtjCuid(new CooperService().getCUID(context, true));
            IPC.setChannel(Utility.autoGetSupply(context.getBaseContext()));
        } else {
            // Deferred copy of the block above; keep both branches in step when changing the
            // startup steps.
            UserPolicy.observe(() -> {
                Utility.init(context.getBaseContext());
                RateLimiter.init(context);
                Reporter.getInstance().setMtjCuid(new CooperService().getCUID(context, true));
                IPC.setChannel(Utility.autoGetSupply(context.getBaseContext()));
            });
        }
    }

    /**
     * Call from Application.onCreate after attachBaseContext: RePlugin.App.onCreate needs the
     * earlier attach, and setCallback registers the host callback before any consent check.
     */
    public static void onApplicationCreate(Context context, String pkg, String cls) {
        RePlugin.App.onCreate();
        setCallback(context, pkg, cls);
        // 已授权时直接初始化，否则等待授权后再初始化
        if(UserPolicy.isPermitted()) {
            init(context);
        }
        else {
            UserPolicy.observe(() -> init(context));
        }
    }

    /**
     * Process-wide startup that runs once consent is given. It reads both the parameter and the
     * static context, so attachBaseContext must already have stored one.
     */
    private static void init(Context context) {
        BDLog.setLogEnable(true);
        Utility.setDeviceId(IoTSecurity.context);

        // The DNS checker is installed only when the host package name does not contain "rootv".
        if(!IPC.getPackageName().contains("rootv"))
            DnsProtectionWrapperCheck.getInstance().setChecker(new SdkDnsChecker());

        // Report helper starts only in the plug-in process, the UI process, or processes whose
        // names contain ":ned" or ":net".
        if(IPC.isPluginProcess() || IPC.isUIProcess() || IPC.getCurrentProcessName().contains(":ned") || IPC.getCurrentProcessName().contains(":net")) {
            ReportHelp.INSTANCE.init(context, Utility.autoGetSupply(context));
        }
        // One specific host package also gets the report helper in its ":ui" process, which the
        // generic check above does not cover.
        if("com.coocaa.tvmanager".equals(IPC.getPackageName()) && IPC.getCurrentProcessName().contains(":ui")) {
            ReportHelp.INSTANCE.init(context, Utility.autoGetSupply(context));
        }

        /** 初始化ota */
        Reporter.getInstance().init(context, false, new OTAReportLib());
        // The extra launch report is sent only when the supply value matches this one specific
        // string.
        if("sdk_coocaa".equals(Utility.autoGetSupply(context))) Reporter.getInstance().reportCoocaaLaunch();

        // Plug-in bridge and ADB switch start last, after reporting is ready.
        initPlugin(context);
        AdbSwitch.init(context);
    }

    private static void initPlugin(final Context context) {
        PluginBridge.init(context);
    }

    public static void permitUserPolicy() {
        UserPolicy.permit();
    }

    /**
     * 初始卡服务端信息参数
     */
    public static boolean init(String broker, String iotCoreId, String clientId, String deviceKey,
                            String deviceSecret, String encryptType) throws MqttException {
        // Returns false without consent and leaves mqttClient null, so later MQTT calls must not
        // run on that path.
        if(!UserPolicy.isPermitted()) return false;
        // The system property tvsafe.mqtt.broker, when set, replaces the caller's broker address.
        IoTSecurity.broker = System.getProperty("tvsafe.mqtt.broker", broker);
        // Stored for generateUserName and generatePassword, which connect calls every time it
        // connects.
        IoTSecurity.clientId = clientId;
        IoTSecurity.iotCoreId = iotCoreId;
        IoTSecurity.deviceKey = deviceKey;
        IoTSecurity.deviceSecret = deviceSecret;
        IoTSecurity.encryptType = encryptType;
        dataStore = new MemoryPersistence();
        // Built with the overridden broker, not the parameter, so the system property wins.
        mqttClient = new MqttAsyncClient(IoTSecurity.broker, clientId, dataStore);
        // Plug-in method lookup runs after the client exists; a failed lookup does not stop init
        // from returning true.
        preInit();
        return true;
    }

    // 从IoT hub插件中查找鉴权所需的反射方法
    private static void preInit() {
        // IothubHelper lives inside the IoT hub plug-in, so it must be loaded through that
        // plug-in's class loader obtained from RePlugin.fetchClassLoader; the host class loader
        // would not find it.
        try {
            Class<?> aClass = ReflectUtils.getClass("com.qihoo360.replugin.RePlugin");
            Method method = ReflectUtils.getMethod(aClass, "fetchClassLoader", String.class);
            Object o = method.invoke(null, "com.baidu.iothubplugin");
            ClassLoader classLoader = (ClassLoader) o;
            Class<?> classByClassLoader = ReflectUtils.getClassByClassloader(classLoader, "com.baidu.iothub.IothubHelper");
            generatePassword = ReflectUtils.getMethod(classByClassLoader, "generatePassword", Context.class, String.class, String.class);
            invoke = ReflectUtils.getMethod(classByClassLoader, "invoke");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * IoTCore连接初始化
     */
    public static IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener aHandler)
            throws MqttException {
        // Returns null without consent; callers must handle a null token as well as a thrown
        // MqttException.
        if(!UserPolicy.isPermitted()) return null;

        // One seconds value feeds both the user name and the password so they agree, e.g. 5432100
        // ms gives 5432 s in both.
        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis / 1000;
        String userName = generateUserName(time, IoTSecurity.encryptType);
        options.setUserName(userName);
        // The plug-in's password is lowercased before use; without the plug-in it is an empty
        // password.
        options.setPassword(generatePassword(time, IoTSecurity.encryptType).toLowerCase().toCharArray());
        // The caller's listener is wrapped in ConnectActionListener rather than passed straight to
        // the client.
        return mqttClient.connect(options, userContext, new ConnectActionListener(aHandler));
    }

    /**
     * Calls the IoT hub plug-in's invoke hook, found by preInit; does nothing without the plug-in.
     */
    static void invoke() {
        if (invoke == null) {
            return;
        }
        try {
            invoke.invoke(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the plug-in's static generatePassword(context, timestamp, encryptType) by reflection,
     * passing the stored context and the timestamp as a decimal string.
     */
    private static String generatePassword(long timestamp, String encryptType) {
        if (generatePassword == null) {
            return "";
        }
        try {
            return (String)generatePassword.invoke(null, context, String.valueOf(timestamp), encryptType);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after a reflection failure; an empty string keeps connect from failing on a
        // null password.
        return "";
    }

    /**
     * Builds "thingidp@" + iotCoreId + "|" + deviceKey + "|" + time + "|" + encryptType; e.g. ids
     * "c1", "k1", time 5432 and type "T" give "thingidp@c1|k1|5432|T".
     */
    private static String generateUserName(long aTime, String encryptType) {
        StringBuilder sbUsername = new StringBuilder();
        sbUsername.append("thingidp@").append(iotCoreId).append("|").append(deviceKey).append("|").append(aTime)
                .append("|").append(encryptType);
        return sbUsername.toString();
    }

    /**
     * IoTCore断开连接
     */
    public static IMqttToken disconnect() throws MqttException {
        if(!UserPolicy.isPermitted()) return null;
        return mqttClient.disconnect();
    }

    /**
     * IoTCore发布信息接口
     */
    public static IMqttDeliveryToken publish(String aTopicName, byte[] payload, int aQos, boolean retained,
                                             Object userContext, IMqttActionListener aHandler) throws MqttException {
        // Counting happens before the publish call, so a publish that throws is still counted.
        if(!UserPolicy.isPermitted()) return null;
        Long mSum;
        // Example: the first publish to topic "t" stores 1, and the third stores 3.
        if (publishMap.containsKey(aTopicName)) {
            mSum = publishMap.get(aTopicName) + 1;
        } else {
            mSum = 1L;
        }
        publishMap.put(aTopicName, mSum);
        // Handler goes to the client unwrapped, unlike connect and subscribe.
        return mqttClient.publish(aTopicName, payload, aQos, retained, userContext, aHandler);

    }

    /**
     * IoTCore订阅信息端口
     */
    public static IMqttToken subscribe(String aTopicFilter, int aQos, Object userContext, IMqttActionListener aHandler)
            throws MqttException {
        if(!UserPolicy.isPermitted()) return null;
        // The handler is wrapped in ActionListenerWrapper before it reaches the client.
        return mqttClient.subscribe(aTopicFilter, aQos, userContext, new ActionListenerWrapper(aHandler));

    }

    /**
     * IoTCore取消订阅
     */
    public static IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener aHandler)
            throws MqttException {
        if(!UserPolicy.isPermitted()) return null;
        return mqttClient.unsubscribe(topic, userContext, aHandler);
    }

    /**
     * This and the pass-throughs below all return a sentinel without consent: null, -1, an empty
     * string or false, or simply return for void methods.
     */
    public static MqttMessage getBufferedMessage(int bufferIndex) {
        if(!UserPolicy.isPermitted()) return null;
        return mqttClient.getBufferedMessage(bufferIndex);
    }

    public static int getBufferedMessageCount() {
        // -1 marks "not permitted", so it can be told apart from a real count of zero.
        if(!UserPolicy.isPermitted()) return -1;
        return mqttClient.getBufferedMessageCount();
    }

    public static String getClientId() {
        if(!UserPolicy.isPermitted()) return "";
        return mqttClient.getClientId();
    }

    public static String getCurrentServerURI() {
        if(!UserPolicy.isPermitted()) return "";
        return mqttClient.getCurrentServerURI();
    }

    public static int getInFlightMessageCount() {
        if(!UserPolicy.isPermitted()) return -1;
        return mqttClient.getInFlightMessageCount();
    }

    public static String getServerURI() {
        if(!UserPolicy.isPermitted()) return "";
        return mqttClient.getServerURI();
    }

    public static boolean isConnected() {
        if(!UserPolicy.isPermitted()) return false;
        return mqttClient.isConnected();
    }

    public static void close(boolean force) throws MqttException {
        if(!UserPolicy.isPermitted()) return;
        mqttClient.close(force);
    }

    public static void deleteBufferedMessage(int bufferIndex) {
        if(!UserPolicy.isPermitted()) return;
        mqttClient.deleteBufferedMessage(bufferIndex);
    }

    /**
     * Calls the static Paho helper, so unlike the other pass-throughs it does not need mqttClient
     * and works before init.
     */
    @SuppressWarnings("deprecation")
    public static String generateClientId() {
        if(!UserPolicy.isPermitted()) return "";
        return MqttClient.generateClientId();
    }

    public static void reconnect() throws MqttException {
        if(!UserPolicy.isPermitted()) return;
        mqttClient.reconnect();
    }

    public static void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        if(!UserPolicy.isPermitted()) return;
        mqttClient.setBufferOpts(bufferOpts);
    }

    public static void setCallback(MqttCallback aCallback) {
        if(!UserPolicy.isPermitted()) return;
        // The caller's callback is wrapped in MqttCallbackWrapper before it is set on the client.
        mqttClient.setCallback(new MqttCallbackWrapper(aCallback));
    }

    /**
     * Registers the host's callback with CallbackMgr and PluginBridge, then publishes it as system
     * properties chosen by API level.
     */
    private static void setCallback(Context context, String pkgName, String clsName) {
        CallbackMgr.addCallback(context, pkgName, clsName);
        // 开发人员自定义回调，设置插件
        PluginBridge.setCallback(pkgName, clsName);

        String callbackPkgKey;
        String callbackClsKey;
        // KITKAT is API 19, so API 19 and below use the persist. keys and API 21 and up use the
        // in-memory sys. keys.
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            // 系统低于5.0，设置到存储；
            callbackPkgKey = CALL_BACK_PKG_NAME_TAG_BELLOW_5_KEY;
            callbackClsKey = CALL_BACK_CLS_NAME_TAG_BELLOW_5_KEY;
        } else {
            // 系统高于5.0，设置到内存；
            callbackPkgKey = CALL_BACK_PKG_NAME_TAG_ABOVE_5_KEY;
            callbackClsKey = CALL_BACK_CLS_NAME_TAG_ABOVE_5_KEY;
        }
        setProperty(callbackPkgKey, pkgName);
        // The class property always gets this fixed service name, while the package property gets
        // the caller's pkgName.
        setProperty(callbackClsKey, "com.baidu.wrapper.DnsProtectionIntentService");
    }

    /**
     * android.os.SystemProperties is a hidden class, so set is reached by reflection. Since set is
     * static, the receiver passed to invoke is ignored. Any failure is logged and reported as
     * false.
     */
    private static boolean setProperty(String key, String value) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method set = systemProperties.getMethod("set", String.class, String.class);
            set.invoke(systemProperties, key, value);
            return true;
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Loads IothubHelper through the plug-in class loader on every call instead of using the
     * fields cached by preInit; any reflection error goes to the caller.
     */
    private static boolean setIoTCoreKey(Context context, String key, String value) throws Exception {
        Class<?> aClass = ReflectUtils.getClass("com.qihoo360.replugin.RePlugin");
        Method method = ReflectUtils.getMethod(aClass, "fetchClassLoader", String.class);
        Object o = method.invoke(null, "com.baidu.iothubplugin");
        ClassLoader classLoader = (ClassLoader) o;
        Class<?> classByClassLoader = ReflectUtils.getClassByClassloader(classLoader, "com.baidu.iothub.IothubHelper");
        Method methodIot = ReflectUtils.getMethod(classByClassLoader, "setIoTCoreKey",
                Context.class, String.class, String.class);
        Object invoke = methodIot.invoke(null, context, key, value);
        // The reflected result is cast to boolean, which unboxes the plug-in's returned Boolean.
        return (boolean) invoke;
    }

    /**
     * 判断当前URL的安全评级
     *
     * @param url
     * @return 始终为false
     */
    @Deprecated
    public static boolean queryUrlSafeLevel(String url) {
        return false;
    }

    /**
     * 通过域名url获取解析到的IP地址列表
     *
     * @param domainurl
     * @return 始终为false
     */
    @Deprecated
    public static boolean getIPsUrlByDomainUrl(String domainurl) {
        return false;
    }

    /**
     * 判断DNS防护的开关状态
     *
     * @return true:已打开 false:已关闭
     */
    public static boolean checkDnsStatus() {
        // The check goes through the DNS protection plug-in and returns PluginBridge.start's
        // result.
        if(!UserPolicy.isPermitted()) return false;
        return PluginBridge.start("com.baidu.libdnsprotection", "{\"option\":\"check\"}");

    }

    /**
     * 打开DNS防护
     *
     * @param context
     * @return true: 成功 false: 失败
     */
    public static boolean fixDns(Context context) {
        if(!UserPolicy.isPermitted()) return false;
        // Same plug-in as checkDnsStatus; only the option value differs ("open" here, "close" in
        // stopDns).
        return PluginBridge.start("com.baidu.libdnsprotection", "{\"option\":\"open\"}");

    }

    /**
     * 关闭DNS防护
     *
     * @param context
     * @return true：成功 false: 失败
     */
    public static boolean stopDns(Context context) {
        if(!UserPolicy.isPermitted()) return false;
        // The context parameter is unused; the plug-in gets only the JSON option.
        return PluginBridge.start("com.baidu.libdnsprotection", "{\"option\":\"close\"}");

    }

    /**
     * 设置ioTCore相互鉴权的属性key
     *
     * @param key
     * @param value
     * @return true：设置成功 false：设置失败
     * @throws Exception
     */
    public static boolean setIoTCoreKey(String key, String value) throws Exception {
        if(!UserPolicy.isPermitted()) return false;
        // Uses the static context stored by attachBaseContext, not one from the caller.
        return setIoTCoreKey(context, key, value);
    }

    /**
     * 启动dns检测
     */
    public static boolean startDnsDetect() {
        if(!UserPolicy.isPermitted()) return false;
        Intent intent = new Intent();

        // Unlike the scan methods, this checks for a missing context and throws instead of failing
        // later on context.getPackageName().
        if (context == null) {
            throw new IllegalStateException("context is null, you may be forget call onApplicationCreate");
        }
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.ned.NetEnvDetectService"));
        String arg = "{\"op\":\"dnsdetect\"}";
        // The JSON argument is encrypted with CallbackMgr.encrypt and passed under the shared
        // extra key that every service call in this class uses.
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt(arg));
        context.startService(intent);
        // True means only that startService was called; the detection result is not returned here.
        return true;
    }

    /**
     * 停止arp防护
     *
     * @return true：成功 false: 失败
     */
    public static boolean stopArpFirewall() {
        if(!UserPolicy.isPermitted()) return false;
        String arg;
        // The ARP start, stop and check calls all go to the DNS protection plug-in; only the
        // arp_opt value differs.
        arg = "{\"arp_opt\":\"arp_stop\"}";
        return PluginBridge.start("com.baidu.libdnsprotection", arg);
    }

    /**
     * 设置ADB开关
     *
     * @param isOn
     * @return
     */
    public static boolean changeAdbSwitch(Boolean isOn) {
        if (!UserPolicy.isPermitted()) return false;
        // Delegates to AdbSwitch, which init has already set up when consent was given.
        return AdbSwitch.changeAdbSwitch(isOn);
    }

    /**
     * 打开arp防护
     *
     * @return true：成功 false: 失败
     */
    public static boolean startArpFirewall() {
        if(!UserPolicy.isPermitted()) return false;
        String arg;
        arg = "{\"arp_opt\":\"arp_start\"}";
        return PluginBridge.start("com.baidu.libdnsprotection", arg);
    }

    /**
     * 获取arp防护的状态
     *
     * @return true：arp防护开启中 false: arp防护关闭中
     */
    public static boolean checkArpFirewall() {
        if(!UserPolicy.isPermitted()) return false;
        String arg;
        arg = "{\"arp_opt\":\"arp_check\"}";
        return PluginBridge.start("com.baidu.libdnsprotection", arg);
    }

    /**
     * 查询ADB开关
     *
     * @return 未授权时返回-1
     */
    public static int queryAdbSwitch() {
        if(!UserPolicy.isPermitted()) return -1;
        // Returns -1 without consent; otherwise it returns whatever AdbSwitch reports.
        return AdbSwitch.queryAdbSwitch();
    }

    /**
     * 启动adb开关服务
     *
     * @return true：成功 false: 失败
     */
    public static boolean startAdbSwitchService() {
        if(!UserPolicy.isPermitted()) return false;
        return AdbSwitch.startAdbSwitchService();
    }

    /**
     * 停止adb开关服务
     *
     * @return true：成功 false: 失败
     */
    public static boolean stopAdbSwitchService() {
        if(!UserPolicy.isPermitted()) return false;
        return AdbSwitch.stopAdbSwitchService();
    }

    /**
     * Escapes backslashes, then double quotes, so a path can stand inside a JSON string; null
     * stays null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be escaped first: a"b becomes a\"b, but doing quotes first would turn
        // that \ into \\ and give a\\"b, which ends the string early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 扫描给定的APK文件
     * @param apkFile apk路径
     */
    public static boolean scanApkFile(String apkFile) {
        if(!UserPolicy.isPermitted()) return false;
        final Intent intent = new Intent();
        // Needs the context set by attachBaseContext; unlike startDnsDetect there is no null check
        // here.
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.libavp.core.AvpService"));
        // For the path /x/a.apk this builds {"type" : "file", "path" : "/x/a.apk"}.
        String arg = "{"
                + "\"type\" : \"file\", "
                + "\"path\" : \"" + escapeJson(apkFile) + "\""
                + "}";
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt(arg));
        context.startService(intent);
        return true;
    }

    /**
     * 扫描给定的APK文件列表
     * @param apkFiles apk文件列表
     * @return true：成功 false: 失败
     */
    public static boolean scanApkFiles(List<String> apkFiles) {
        if(!UserPolicy.isPermitted()) return false;
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("\"type\" : \"files\", ");
        b.append("\"paths\" : [");
        // cur counts the items written; a comma goes after every item except the last. For
        // ["a","b"] this gives "paths" : ["a","b"], and an empty list gives "paths" : [].
        int max = apkFiles.size();
        int cur = 0;
        for(String lib : apkFiles) {
            b.append("\"");
            b.append(escapeJson(lib));
            b.append("\"");
            ++cur;
            if(cur != max) {
                b.append(",");
            }
        }
        b.append("]");
        b.append("}");

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.libavp.core.AvpService"));
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt(b.toString()));
        context.startService(intent);
        return true;
    }

    /**
     * 扫描给定的APK目录
     * @param apkDir apk目录
     * @return true：成功 false: 失败
     */
    public static boolean scanDir(String apkDir) {
        if(!UserPolicy.isPermitted()) return false;
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.libavp.core.AvpService"));
        // Same shape as scanApkFile, but with type "dir" so the service treats the path as a
        // directory.
        String arg = "{"
                + "\"type\" : \"dir\", "
                + "\"path\" : \"" + escapeJson(apkDir) + "\""
                + "}";
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt(arg));
        context.startService(intent);
        return true;
    }

    /**
     * 扫描已安装的APK应用
     * @param queryMachedSys 是否查询系统应用
     * @return true：成功 false: 失败
     */
    public static boolean scanVirus(boolean queryMachedSys) {
        if(!UserPolicy.isPermitted()) return false;

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.libavp.core.AvpService"));
        // For true this builds {"sysApp":true,"onlyCloud":true}; fullScanVirus differs only by
        // sending onlyCloud false.
        String arg = "{\"sysApp\":" + (queryMachedSys?"true,":"false,") + "\"onlyCloud\":true}";
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt(arg));
        context.startService(intent);
        return true;
    }

    /**
     * Same request as scanVirus except that onlyCloud is false.
     */
    public static boolean fullScanVirus(boolean queryMachedSys) {
        if(!UserPolicy.isPermitted()) return false;

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.libavp.core.AvpService"));
        String arg = "{\"sysApp\":" + (queryMachedSys?"true,":"false,") + "\"onlyCloud\":false}";
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt(arg));
        context.startService(intent);
        return true;
    }

    /**
     * Starts the same detection service as startDnsDetect but with no parameter extra.
     */
    public static boolean startNetScanner() {
        if (!UserPolicy.isPermitted()) return false;
        final Intent intent = new Intent();
        if (context == null) {
            throw new IllegalStateException("context is null, you may be forget call onApplicationCreate");
        }
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.ned.NetEnvDetectService"));
        context.startService(intent);
        return true;
    }
    // ===========================UI=========================================

    /**
     * 启动插件界面
     * @param pluginId 插件的id号
     * @return true：成功 false: 失败
     */
    @Deprecated
    public static boolean startUi(String pluginId) {
        if(!UserPolicy.isPermitted()) return false;
        // Still passes through to PluginBridge.startUi when permitted, although it is deprecated.
        return PluginBridge.startUi(pluginId);
    }

    @Deprecated
    public static boolean startVirusScannerUi() {
        // This and the next two UI stubs return false whether or not consent is given.
        return false;
    }

    @Deprecated
    public static boolean startNetScannerUi() {
        return false;
    }

    @Deprecated
    public static boolean startVulnDetectorUi() {
        return false;
    }

    /**
     * Generic entry point: passes any plug-in id and raw parameter string to PluginBridge without
     * building JSON.
     */
    public static boolean start(String pluginId, String parameter) {
        if(!UserPolicy.isPermitted()) return false;
        return PluginBridge.start(pluginId, parameter);
    }

    public static boolean scanVuln(boolean queryMachedSys) {
        if(!UserPolicy.isPermitted()) return false;
        // The boolean becomes the withPoc field; e.g. true gives {"withPoc":true}.
        return PluginBridge.start("com.baidu.vulndetectionplugin", "{"
                + "\"withPoc\":" + (queryMachedSys?"true":"false")
                + "}");
    }

    /**
     * Not gated by UserPolicy, so it reports PluginBridge state even without consent.
     */
    public static boolean isInitialized() {
        return PluginBridge.isInitialized();
    }

    public static void startClean(TrashCleanCallback callback) {
        if(!UserPolicy.isPermitted()) return;
        // The callback is stored in a static field before the service starts, so it is in place
        // when results arrive; a later call replaces it.
        SdkTrashCallbackService.cleanCallback = callback;
        startTrashService("clean");
    }

    public static void startScan(TrashScanCallback callback) {
        if(!UserPolicy.isPermitted()) return;
        // startScan and startDeepScan share the scanCallback field, so the later call's callback
        // receives the results.
        SdkTrashCallbackService.scanCallback = callback;
        startTrashService("scan");
    }

    public static void startDeepScan(TrashScanCallback callback) {
        if(!UserPolicy.isPermitted()) return;
        SdkTrashCallbackService.scanCallback = callback;
        startTrashService("deepscan");
    }

    /**
     * Runs the initTvFh setup before starting the trash service, then sends the operation as
     * {"op":"…"}, e.g. {"op":"deepscan"}; callers pass only fixed words, so no escaping is
     * applied.
     */
    private static void startTrashService(String operation) {
        TvShiledInitManager.initTvFh(context);

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.baidu.sdktrashclean.SdkTrashService"));
        String arg = "{"
                + "\"op\":" + "\"" + operation + "\""
                + "}";
        intent.putExtra("com.baidu.roosdk.extra.param", CallbackMgr.encrypt(arg));
        context.startService(intent);
    }
}
