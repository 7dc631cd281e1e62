/*
 * Stand-in for the OTA plug-in's com.baidu.otaplugin.utils.PackageUtil (the maker's OTA SDK,
 * shipped as an asset apk and loaded by reflection; not served). OtaManagerService asks it by
 * reflection where the package of a product was downloaded; the stand-in agents of
 * com.baidu.stakelib.ota.OtaSdkFactory record that path here.
 */
package com.baidu.otaplugin.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths of the downloaded update packages, by product id.
 */
public final class PackageUtil {

    private static final ConcurrentHashMap<String, String> UPDATE_FILES = new ConcurrentHashMap<>();

    private PackageUtil() {
    }

    /**
     * The path of the package last downloaded for productId, or "" when there is none.
     */
    public static String getUpdateFile(String productId) {
        String path = productId == null ? null : UPDATE_FILES.get(productId);
        return path == null ? "" : path;
    }

    /**
     * Records where the package of productId was downloaded.
     */
    public static void setUpdateFile(String productId, String path) {
        UPDATE_FILES.put(productId, path);
    }
}
