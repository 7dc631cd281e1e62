/*
 * Captures device facts once, while the class initializes, into private static fields.
 * getDeviceInfoJson copies those fields into a new JSONObject under fixed keys on each call. Most
 * values come from DeviceInfo getters. The kernel version comes from running "cat /proc/version"
 * through FileTools, and CPU details from FileTools.getCpuInfo. Nothing is refreshed after the
 * class loads, so every call reports the same snapshot.
 */
package com.baidu.security.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 {

    private static String productModel = DeviceInfo.getModel();
    private static String buildDisplayId = DeviceInfo.getDisplay();
    private static String buildVersionRelease = DeviceInfo.getReleaseVersion();
    private static String buildVersionSdk = DeviceInfo.getSdkVersion();
    private static String hardware = DeviceInfo.getHardware();
    private static String productManufacturer = DeviceInfo.getManufacturer();
    private static String productBrand = DeviceInfo.getBrand();
    private static String linuxVersion = "";
    private static String cpuInfo = "";
    private static String buildIncremental = "";
    private static String linuxRelease = "";

    static {
        // Field initializers run before this block, so the "" defaults above are overwritten here.
        // execCommand must return non-null, or initialization of the class fails.
        String linuxversion = FileTools.execCommand("cat /proc/version");
        String[] pids = linuxversion.split("#");
        // Keeps the text after the last '#': "a b #2 c" gives "2 c". Output with no '#' is kept
        // whole.
        linuxVersion = pids[pids.length - 1];
        cpuInfo = FileTools.getCpuInfo();
        buildIncremental = DeviceInfo.getBuildIncremental();
        linuxRelease = DeviceInfo.getOsVersion();
    }

    /**
     * A JSONException is only logged, and the object is still returned with whatever keys were put
     * before the failure.
     */
    public static JSONObject getDeviceInfoJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("product_model", productModel);
            jo.put("build_display_id", buildDisplayId);
            jo.put("build_version_release", buildVersionRelease);
            jo.put("build_version_sdk", buildVersionSdk);
            jo.put("hardware", hardware);
            jo.put("product_manufacturer", productManufacturer);
            jo.put("product_brand", productBrand);
            jo.put("cpu_info", cpuInfo);
            jo.put("linux_version", linuxVersion);
            jo.put("build_version_incremental", buildIncremental);
            jo.put("linux_release", linuxRelease);
        } catch (JSONException e) {
            FileTools.logError(e);
        }
        return jo;
    }
}
