package com.baidu.security.engine;

/**
 * Kinds of scanned item, as written into the local scan result JSON ("type" and "sub_type").
 */
public interface ScanListener {

    /** The item is an APK. */
    String TYPE_APK = "1";

    /** The item is some other file. */
    String TYPE_FILE = "2";

    /** The APK is an installed system app. */
    String SUB_TYPE_SYSTEM_APP = "1";

    /** The APK is an installed user app. */
    String SUB_TYPE_USER_APP = "2";

    /** The APK is not the installed copy of any app. */
    String SUB_TYPE_NOT_INSTALLED = "3";
}
