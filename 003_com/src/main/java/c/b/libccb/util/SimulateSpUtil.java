package c.b.libccb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import c.b.libccb.CallbackMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bridge's callback registrations in a private preferences file, so the result
 * receivers registered by callers survive a restart of the app process.
 */
public final class SimulateSpUtil {

    private static final String SP_NAME = "c_b_libccb_callbacks";
    private static final String KEY_SCAN_WRAPPER_LIST = "scan_wrapper_list";
    private static final String KEY_PKG = "pkg";
    private static final String KEY_CLS = "cls";

    private SimulateSpUtil() {
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores one string value.
     */
    public static void put(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).commit();
    }

    /**
     * Reads one string value, or defValue when none is stored.
     */
    public static String get(Context c, String key, String defValue) {
        return prefs(c).getString(key, defValue);
    }

    /**
     * Adds a callback to the stored list; a callback with the same package and class is stored
     * once.
     */
    public static synchronized void addToScanWrapperList(Context c, CallbackMgr.CallBack callBack) {
        if (callBack == null) {
            return;
        }
        List<CallbackMgr.CallBack> list = getScanWrapperList(c);
        for (CallbackMgr.CallBack cb : list) {
            if (TextUtils.equals(cb.getCallbackPkgName(), callBack.getCallbackPkgName())
                    && TextUtils.equals(cb.getCallbackCls(), callBack.getCallbackCls())) {
                return;
            }
        }
        list.add(callBack);
        JSONArray array = new JSONArray();
        try {
            for (CallbackMgr.CallBack cb : list) {
                JSONObject o = new JSONObject();
                o.put(KEY_PKG, cb.getCallbackPkgName());
                o.put(KEY_CLS, cb.getCallbackCls());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        put(c, KEY_SCAN_WRAPPER_LIST, array.toString());
    }

    /**
     * Returns the stored callbacks in the order they were added; never null.
     */
    public static synchronized List<CallbackMgr.CallBack> getScanWrapperList(Context c) {
        List<CallbackMgr.CallBack> list = new ArrayList<>();
        String json = get(c, KEY_SCAN_WRAPPER_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(CallbackMgr.CallBack.newInstance(o.optString(KEY_PKG), o.optString(KEY_CLS)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
