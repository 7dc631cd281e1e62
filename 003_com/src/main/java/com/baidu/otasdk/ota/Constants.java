/*
 * Shared string keys for the SDK's broadcasts and settings: the new-version broadcast action and
 * its extras, the upgrade-result broadcast action with its bundle key and the field names inside
 * that bundle, upgrade-type codes "0" to "3", the log tag, and keys for plugin and SDK version
 * records.
 */
package com.baidu.otasdk.ota;

/**
 * Every member is a public static final String literal, which Java inlines into the classes that
 * use it, so changing a value means rebuilding those classes too.
 */
public class Constants {
    /**
     * Action of the new-version broadcast; its extras use the BROADCAST_KEY_ names below.
     */
    public static final String BROADCAST_NEWVERSION = "ota_broadcast";

    /** 版本号 */
    public static final String BROADCAST_KEY_VERSION = "ota_version";

    /** 产品包id */
    public static final String BROADCAST_KEY_PID = "ota_pid";

    /** 版本信息 */
    public static final String BROADCAST_KEY_INFO = "ota_info";
    /** 广播更新结果 */
    public static final String DAISHU_RESULT_BROADCAST_ACTION = "ota.daishu.result.broadcast.action";
    /** bundle */
    public static final String DAISHU_RESULT_BUNDLE = "data";
    /** 下载包ID */
    public static final String DAISHU_RESULT_BUNDLE_PRODUCTID = "productid";
    /** 结果码 */
    public static final String DAISHU_RESULT_BUNDLE_CODE = "code";
    /** 结果信息 */
    public static final String DAISHU_RESULT_BUNDLE_MSG = "msg";
    /** 下载文件路径 */
    public static final String DAISHU_RESULT_BUNDLE_PATH = "path";
    /** 文件校验 */
    public static final String DAISHU_RESULT_BUNDLE_SHA1 = "sha1";
    /** 版本 */
    public static final String DAISHU_RESULT_BUNDLE_VERSION = "version";
    /** 系统升级 */
    public static final String SYSTEM_UPGRADE = "0";
    /** otaplugin升级 */
    public static final String OTAPLUGIN_UPGRADE = "1";
    /** APK升级 */
    public static final String APP_UPGRADE = "2";
    /** 依赖方资源包升级 */
    public static final String DAISHUAPK_UPGRADE = "3";
    /** 升级类型 */
    public static final String UPGRADE_TYPE_KEY = "upgradeType";
    /** channel类型*/
    public static final String CHANNEL_KEY = "channel";
    /** 日志tag */
    public static final String TAG = "saturn_ota";

    /** otaplugin文件名 */
    public static final String PLUGIN_TASK_ID = "plugin_task_id";

    /** otaplugin当前版本 */
    public static final String PLUGIN_CUR_VERSION = "plugin_cur_ver";

    /** otaplugin最新版本 */
    public static final String PLUGIN_NEW_VERSION = "plugin_new_ver";

    /** otaplugin安装路径 */
    public static final String PLUGIN_INSTALL = "plugin_install";

    /** 上次sdk版本 */
    public static final String LAST_SDK_VERSION = "last_sdk_ver";
}
