package com.baidu.security.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device fields that every report carries.
 */
public final class CommonParams {

    private CommonParams() {
    }

    /**
     * Returns a new object with the device model, brand, manufacturer, Android release, SDK level,
     * build display id and hardware platform.
     */
    public static JSONObject getBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("model", DeviceInfo.getModel());
            params.put("brand", DeviceInfo.getBrand());
            params.put("manufacturer", DeviceInfo.getManufacturer());
            params.put("os_version", DeviceInfo.getReleaseVersion());
            params.put("sdk_int", DeviceInfo.getSdkVersion());
            params.put("display", DeviceInfo.getDisplay());
            params.put("platform", DeviceInfo.getHardwarePlatform());
        } catch (JSONException e) {
            FileTools.logError(e);
        }
        return params;
    }
}
