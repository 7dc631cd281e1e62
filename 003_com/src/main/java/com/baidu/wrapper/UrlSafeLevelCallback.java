/*
 * Adapts the TVH Callback for a URL safety query to a QueryUrlSafeLevelCallback, parsing the
 * returned JSON string into a URL, a level and a type.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;
import com.baidu.tvshield.ac.Callback;

import org.json.JSONException;
import org.json.JSONObject;

class UrlSafeLevelCallback extends Callback {
    final NetEnvDetectCore core;
    final NetEnvDetectCore.QueryUrlSafeLevelCallback callback;

    UrlSafeLevelCallback(NetEnvDetectCore core, NetEnvDetectCore.QueryUrlSafeLevelCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public Object onBegin(Object... arguments) {
        BDLog.i("ShiledWrapper", "queryUrlSafeLevel onBegin");

        if (callback != null) {
            callback.onBegin();
        }

        return super.onBegin(arguments);
    }

    @Override
    public Object onEnd(Object... arguments) {
        BDLog.i("ShiledWrapper", "queryUrlSafeLevel onEnd");
        String response = (String) arguments[0];
        try {
            JSONObject jObj = new JSONObject(response);
            // The keys are the strings "0" for the URL and "1" for the level; "2" is read only
            // when the level is 4 or more, so lower levels report an empty type.
            String url = jObj.getString("0");
            int level = jObj.getInt("1");
            String jType = "";
            if(level >= 4)
                jType = jObj.getString("2");
            if (callback != null) {
                callback.onEnd(url, level, jType);
            }
        } catch (JSONException e) {
            // A JSONException, including one for a missing key, is only printed, and the callback
            // then gets no onEnd.
            e.printStackTrace();
        }
        return super.onEnd(arguments);
    }
}
