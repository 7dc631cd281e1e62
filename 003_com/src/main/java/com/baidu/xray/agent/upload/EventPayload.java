/*
 * Holds two JSON arrays and serializes them into one object. The first always goes under the key
 * "ev" and the second under whatever key the caller passes to toJson.
 */
package com.baidu.xray.agent.upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event上传bean
 */

public class EventPayload {

    private JSONArray ev;

    private JSONArray su;

    public EventPayload(JSONArray ev, JSONArray su) {
        this.ev = ev;
        this.su = su;
    }

    /**
     * If str is "ev", the second put replaces the first array, leaving only su.
     */
    public JSONObject toJson(String str) {
        JSONObject engJsonObject = new JSONObject();
        try {
            engJsonObject.put("ev", ev);
            engJsonObject.put(str, su);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return engJsonObject;
    }

}
