/*
 * Persists SDK settings in a private SharedPreferences file named avp_sdk_config, one key per
 * setting. Each getter reads its key with a fixed default, and each setter writes one key through
 * its own Editor and hands it to SharedPreferencesCompat.applyOrCommit. getSharedPreferences
 * returns the same object for a file name within a process, so separate instances of this class
 * see each other's writes.
 */
package com.baidu.security.avp.api.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.baidu.security.avp.api.config.ServerConfig;
import com.baidu.security.util.SharedPreferencesCompat;

/**
 * avp sdk 相关的配置。
 *
 */
public class AvpSdkPreference {

    /**
     * 病毒扫描的运行方式 static
     */
    public static final String  RUNTYPE_STATIC                    = "static";
    /**
     * 病毒扫描的运行方式 dynamic
     */
    public static final String  RUNTYPE_DYNAMIC                   = "dynamic";
    /**
     * 标准版
     */
    public static final String  STANDARD_EDITION                  = "standard_edition";
    /**
     * 企业版 enterprise_edition
     */
    public static final String  ENTERPRISE_EDITION                = "enterprise_edition";
    /**
     * 云查杀java实现 1
     */
    public static final String  CLOUD_SCAN_USE_JAVA               = "1";
    /**
     * 云查杀c实现 2
     */
    public static final String  CLOUD_SCAN_USE_CEC                = "2";
    /**
     * 云查杀强制走ACS。 3
     */
    public static final String  CLOUD_SCAN_USE_ACS                = "3";
    /**
     * 病毒扫描的运行方式,默认病毒静态扫描
     */
    private static final String DEFAULT_RUN_TYPE                  = RUNTYPE_STATIC;
    /**
     * 云查杀的实现方式
     */
    private static final String DEFAULT_CLOUD_SCAN_USE            = CLOUD_SCAN_USE_JAVA;
    /**
     * 保存配置文件的名称
     */
    private static final String CONFIG_NAME                       = "avp_sdk_config";
    /**
     * 是否已经初始化过sdk
     */
    private static final String SP_KEY_IS_AVP_SDK_INIT            = "is_avp_sdk_init";
    /**
     * sdk当前的版本名称
     */
    private static final String SP_KEY_AVP_SDK_VNAME              = "avp_sdk_vname";
    /**
     * sdk当前的版本号
     */
    private static final String SP_KEY_AVP_SDK_VCODE              = "avp_sdk_vcode";
    /**
     * 是否在调试模式
     */
    private static final String SP_KEY_DEBUGABLE                  = "avp_debugable";
    /**
     * avp_domain
     */
    private static final String SP_KEY_SERVER_DOAMIN              = "avp_domain";
    /**
     * avp sdk的运行方式
     */
    private static final String SP_KEY_AVP_RUNTYPE                = "avp_runtype";
    /**
     * AVP配置文件SP类
     */
    private SharedPreferences   avpConfig;
    /**
     * Used only in the constructor to open the preferences file.
     */
    private Context             context;
    /**
     * 插件宿主版本号
     */
    private static final String SP_KEY_PLUGIN_HOST_VERSIONCODE    = "plugin_host_version_code";
    /**
     * 最后初始化的插件版本号
     */
    private static final String SP_KEY_LAST_INIT_PLUGIN_VERSIONCODE = "last_init_plugin_versioncode";
    /**
     * avp 配置文件字符串CACHE
     */
    private static final String SP_KEY_AVP_CONFIG_STR_CACHE = "avp_config_str_cache";
    /**
     * The stored edition string is compared with STANDARD_EDITION, ignoring case, by
     * AvpIntentService to decide whether to skip library updates.
     */
    private static final String SP_KEY_EDITION_TYPE = "avp_edition_type";
    
    /**
     * Algorithm value returned when none has been stored.
     */
    private static final String DEFAULT_AVP_CLOUD_INFO_ALGORITHM              = "1";
    private static final String SP_KEY_AVP_CLOUD_INFO_ALGORITHM              = "avp_cloud_info_Algorithm";

    /**
     * Keys for the current and backup plugin paths; both read back as an empty string when unset.
     */
    private static final String SP_KEY_AVP_SDK_CURRENT_PATH = "avp_sdk_current_path";

    private static final String SP_KEY_AVP_SDK_BACK_PATH = "avp_sdk_back_path";

    public AvpSdkPreference(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app's own uid.
        avpConfig = this.context.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
    }

    public String getAvScanPluginBackPath(){
        // An empty string means no backup path has been saved.
        return avpConfig.getString(SP_KEY_AVP_SDK_BACK_PATH, "");
    }

    public String getAvpConfigStrCache() {
        return avpConfig.getString(SP_KEY_AVP_CONFIG_STR_CACHE, "");
    }

    public String getAvpEditionType() {
        // Defaults to an empty string, which matches neither edition constant, so an unset edition
        // is not treated as the standard edition.
        return avpConfig.getString(SP_KEY_EDITION_TYPE, "");
    }

    public String getAvpRuntype() {
        // Falls back to RUNTYPE_STATIC when unset; a stored value is returned as is, even one that
        // is neither static nor dynamic.
        return avpConfig.getString(SP_KEY_AVP_RUNTYPE, DEFAULT_RUN_TYPE);
    }

    public String getCloudInfoAlgorithm() {
        // Returns "1" when unset; the stored string is not checked against any set of values.
        return avpConfig.getString(SP_KEY_AVP_CLOUD_INFO_ALGORITHM, DEFAULT_AVP_CLOUD_INFO_ALGORITHM);
    }

    public String  getCurrentAvpSdkPath(){
        return avpConfig.getString(SP_KEY_AVP_SDK_CURRENT_PATH, "");
    }

    /**
     * Reads the avp_debugable key and defaults to false.
     */
    public boolean getDegbugable() {
        return avpConfig.getBoolean(SP_KEY_DEBUGABLE, false);
    }

    public boolean getIsAvpSdkInit() {
        return avpConfig.getBoolean(SP_KEY_IS_AVP_SDK_INIT, false);
    }

    public int getLastInitPluginVCode() {
        // Returns -2 when nothing is stored, so an unset value can be told apart from a stored 0.
        return avpConfig.getInt(SP_KEY_LAST_INIT_PLUGIN_VERSIONCODE, -2);
    }

    public int getPluginHostVersionCode() {
        // Returns 0 when no host version code has been stored.
        return avpConfig.getInt(SP_KEY_PLUGIN_HOST_VERSIONCODE, 0);
    }

    public int getSdkVCode() {
        // Defaults to 1, not 0, when no version code is stored.
        return avpConfig.getInt(SP_KEY_AVP_SDK_VCODE, 1);
    }

    public String getSdkVName() {
        return avpConfig.getString(SP_KEY_AVP_SDK_VNAME, "");
    }

    public String getServerDomain() {
        // When no domain is stored, returns ServerConfig.defaultServerDomain as it is at call
        // time, so changing that static field changes this fallback.
        return avpConfig.getString(SP_KEY_SERVER_DOAMIN,
                ServerConfig.defaultServerDomain);
    }

    /**
     * The argument is stored as the backup plugin path.
     */
    public void setAvScanPluginBackPath(String backPath){
        // Each setter opens a fresh Editor, so two setters called one after the other are two
        // separate writes rather than one batch.
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_AVP_SDK_BACK_PATH, backPath);
        // applyOrCommit persists the change; whether that happens immediately or in the background
        // is decided by that helper.
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setAvpConfigStrCache(String configStr) {
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_AVP_CONFIG_STR_CACHE, configStr);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setAvpEditionType(String editionType) {
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_EDITION_TYPE, editionType);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setAvpRuntype(String runType) {
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_AVP_RUNTYPE, runType);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setCloudInfoAlgorithm(String algorithm) {
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_AVP_CLOUD_INFO_ALGORITHM, algorithm);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * The argument is stored as the current SDK path.
     */
    public void setCurrentAvpSdkPath(String sdkPath){
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_AVP_SDK_CURRENT_PATH, sdkPath);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * Writes the same key that getDegbugable reads.
     */
    public void setDegbugable(boolean isDebuggable) {
        Editor editor = avpConfig.edit();
        editor.putBoolean(SP_KEY_DEBUGABLE, isDebuggable);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * Records whether the SDK has been initialised; getIsAvpSdkInit reads false until this is
     * called with true.
     */
    public void setIsAvpSdkInit(boolean value) {
        Editor editor = avpConfig.edit();
        editor.putBoolean(SP_KEY_IS_AVP_SDK_INIT, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * Overwrites the stored value, so the -2 default from getLastInitPluginVCode no longer
     * applies.
     */
    public void setLastInitPluginVCode(int value) {
        Editor editor = avpConfig.edit();
        editor.putInt(SP_KEY_LAST_INIT_PLUGIN_VERSIONCODE, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setPluginHostVersionCode(int value) {
        Editor editor = avpConfig.edit();
        editor.putInt(SP_KEY_PLUGIN_HOST_VERSIONCODE, value);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setSdkVCode(int vcode) {
        Editor editor = avpConfig.edit();
        editor.putInt(SP_KEY_AVP_SDK_VCODE, vcode);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public void setSdkVName(String vname) {
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_AVP_SDK_VNAME, vname);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * A stored domain takes precedence over ServerConfig.defaultServerDomain; putString with null
     * removes the key, so getServerDomain falls back to the default again.
     */
    public void setServerDomain(String serverDomain) {
        Editor editor = avpConfig.edit();
        editor.putString(SP_KEY_SERVER_DOAMIN, serverDomain);
        SharedPreferencesCompat.applyOrCommit(editor);
    }
}
