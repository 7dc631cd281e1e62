/*
 * Holds the column names of the patch provider tables as string constants, used to look up cursor
 * columns by name. ConfirmPatchInfo inherits them and adds its own.
 */
package com.baidu.libkarma.model;

import android.provider.BaseColumns;

/**
 * 补丁包信息类
 */

public class PatchInfo {
    /**
     * Resolves to BaseColumns._ID, the standard "_id" key column name.
     */
    public static final String ID = BaseColumns._ID;
    public static final String NAME = "name";
    // 上次加载时间
    public static final String LOAD_TIME = "load_time";
    public static final String DESCRIPTION = "description";
    public static final String HASH = "hash";
    public static final String SIZE = "size";
    public static final String URL = "url";
    public static final String RETRY = "retry";
    public static final String INTERVAL = "interval";
    public static final String PATCH_ID = "patchid";
    public static final String VERSION = "version";
    public static final String PATCH_DESCRIPTION = "patch_description";
    public static final String RISK_LEVEL = "risk_level";
    public static final String LOAD_PRIORITY = "load_priority";
    public static final String POLICY_ID = "policy_id";
    public static final String TYPE = "type";
}
