/*
 * Holds one trash entry parsed from the JSON object that arrives with each trash-scan progress
 * event.
 */
package com.baidu.clean;

import org.json.JSONObject;

public class TrashItem {
    public int trashType;
    public String pkgName;
    public String appName;
    public String filePath;
    public String desc;
    public long size;

    public TrashItem(JSONObject jsonObject) {
        trashType = jsonObject.optInt("trashtype");

        // The string fields stay null when their key is absent, while trashType and size fall back
        // to 0 through optInt and optLong.
        if (jsonObject.has("packagename")) {
            pkgName = jsonObject.optString("packagename");
        }

        if (jsonObject.has("appname")) {
            appName = jsonObject.optString("appname");
        }

        if (jsonObject.has("filepath")) {
            filePath = jsonObject.optString("filepath");
        }

        if (jsonObject.has("desc")) {
            desc = jsonObject.optString("desc");
        }

        size = jsonObject.optLong("size");
    }
}
