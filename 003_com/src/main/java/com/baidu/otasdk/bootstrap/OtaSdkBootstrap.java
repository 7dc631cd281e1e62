/*
 * Starts the OTA plugin system and connects it to the host app. init must run first. It loads
 * preferences, installs the newest usable plugin into the app's class loader, and registers a
 * receiver that passes OTA broadcasts on as local broadcasts. createHelper can then reach the
 * plugin's factory through reflection, because that factory class only resolves once the plugin
 * dex has been merged.
 */
package com.baidu.otasdk.bootstrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.commonlib.interfaces.IOtaSdkHelper;
import com.baidu.otasdk.plugin.PluginInstaller;
import com.baidu.otasdk.plugin.PrefStore;

import java.lang.reflect.Method;

public final class OtaSdkBootstrap {

    public static void init(Context context) {
        // Preferences load first because PluginInstaller reads and writes its stored versions
        // through PrefStore.
        PrefStore.initPrefs(context);
        PluginInstaller.install(context);
        registerForwarder(context);
    }

    // Obtains the helper from the loaded plugin through reflection.
    public static IOtaSdkHelper createHelper(Context context) {
        try {
            Class<?> factoryClass = Class.forName("com.baidu.stakelib.ota.OtaSdkFactory");
            Method getInst = factoryClass.getDeclaredMethod("getInst", new Class[]{Context.class, String.class});
            if (getInst != null) {
                // This is a static call with no receiver. The second argument is the host SDK
                // version string, the same value PluginInstaller compares against last_sdk_ver.
                Object helper = getInst.invoke(null, new Object[]{context, "2.4.54.746"});
                Log.d("saturn_ota", "getInst success");
                return (IOtaSdkHelper)helper;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("saturn_ota", e.toString());
        }
        Log.d("saturn_ota", "getInst fail");
        return null;
    }

    private static void registerForwarder(Context context) {
        IntentFilter filter = new IntentFilter("ota_broadcast");
        // Only senders that hold the named permission can deliver to this receiver.
        context.registerReceiver(new BroadcastForwarder(), filter, "com.baidu.ota.broadcast.permission", null);
    }

    // Re-sends received OTA broadcasts through the local broadcast manager.
    private static class BroadcastForwarder extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Log.d("saturn_ota", "trans BroadcastReceiver");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
