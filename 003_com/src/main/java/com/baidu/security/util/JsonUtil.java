/*
 * org.json readers that turn any parse or lookup error into a default result, logging it through
 * FileTools.logError.
 */
package com.baidu.security.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Parses the content as an object and returns opt(key), so unparseable input or an absent key
     * gives null.
     */
    public static Object getJsonValue(String content, String key) {
        Object value = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            value = jsonObject.opt(key);
        } catch (JSONException e) {
            FileTools.logError(e);
        }
        return value;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray jsonArray = new JSONArray();
        try {
            // optJSONArray returns null when the key is absent or not an array, which replaces the
            // empty default above with null.
            jsonArray = jsonObject.optJSONArray(key);
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return jsonArray;
    }

    public static String getJsonString(JSONObject jsonObject, String key) {
        String json = "";
        try {
            // get throws for an absent key, which leaves "". Any other value passes through
            // String.valueOf, so the number 5 becomes "5".
            Object value = jsonObject.get(key);
            json = String.valueOf(value);
        } catch (Exception e) {
            FileTools.logError(e);
        }
        return json;
    }

}
