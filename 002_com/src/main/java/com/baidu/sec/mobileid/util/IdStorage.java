package com.baidu.sec.mobileid.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Where the device ids are kept between runs: Android id, default device id, the six slot ids and
 * the SIM count.
 */
public class IdStorage {

    private static final String PREFS_NAME = "baidu_mobileid";
    private static final String KEY_AID = "aid";
    private static final String KEY_DEFAULT_DEVICE_ID = "default_device_id";
    private static final String KEY_DEVICE_IDS = "device_ids";
    private static final String KEY_SIM_COUNT = "sim_count";

    private final SharedPreferences prefs;

    public IdStorage(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored Android id, or "" when none. */
    public String loadAid() {
        return prefs.getString(KEY_AID, "");
    }

    /** Stores the Android id; null removes it. */
    public void saveAid(String aid) {
        prefs.edit().putString(KEY_AID, aid).apply();
    }

    /** The stored default device id, or "" when none. */
    public String loadDefaultDeviceId() {
        return prefs.getString(KEY_DEFAULT_DEVICE_ID, "");
    }

    public void saveDefaultDeviceId(String deviceId) {
        prefs.edit().putString(KEY_DEFAULT_DEVICE_ID, deviceId).apply();
    }

    /** The stored slot ids, or null when none or unreadable. */
    public String[] loadDeviceIds() {
        String stored = prefs.getString(KEY_DEVICE_IDS, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            String[] ids = new String[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.isNull(i) ? null : array.getString(i);
            }
            return ids;
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public void saveDeviceIds(String[] ids) {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            array.put(id);
        }
        prefs.edit().putString(KEY_DEVICE_IDS, array.toString()).apply();
    }

    /** The stored SIM count, or 0 when none. */
    public int loadSimCount() {
        return prefs.getInt(KEY_SIM_COUNT, 0);
    }

    public void saveSimCount(int count) {
        prefs.edit().putInt(KEY_SIM_COUNT, count).apply();
    }
}
