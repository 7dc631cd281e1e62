/*
 * Receives package install, removal, replacement and change broadcasts and defers their handling
 * to EngineIntentService. onReceive wraps the whole broadcast under the "intent" extra of a
 * PKG_CHANGE request. The service later calls dispatchPackageChange on its worker thread, which
 * unwraps the broadcast, takes the package name from its data URI and routes by action. Of the
 * four handlers, only the removal one does work, passing the name to PackageCacheCleaner.clean.
 */
package com.baidu.tvshield.trash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;
import com.baidu.tvshield.trash.util.IntentExtras;
import com.baidu.tvshield.trash.util.ServiceStarter;
import com.baidu.tvshield.trash.f.PackageCacheCleaner;

import java.net.URI;

public class EnginePackageChangeReceiver extends BroadcastReceiver {

    private static final boolean debugEnabled = DebugConfig.enabled;

     // 监听应用安装和卸载
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean replacing;
        // If reading the extra throws, the broadcast is dropped and nothing is forwarded to the
        // service.
        try {
            replacing = IntentExtras.getExtra(intent, Intent.EXTRA_REPLACING, false);
        } catch (Exception e) {
            if (debugEnabled)
                Logger.error("EnginePackageChangeReceiver", "attacked?", e);
            return;
        }
        if (debugEnabled) {
            Logger.debug("EnginePackageChangeReceiver", "Received: " + intent.getAction() + ", data: " + intent.getDataString() + ", replacing: " + replacing);
        }

        // The original broadcast is forwarded as an extra, so the service sees its action, data
        // and extras.
        Intent request = new Intent(context, EngineIntentService.class);
        request.setAction("com.dianxinos.optimizer.engine.action.PKG_CHANGE");
        request.putExtra("intent", intent);
        ServiceStarter.startService(context, request);
    }

    /**
     * Called by EngineIntentService
     */
    public static void dispatchPackageChange(Context context, Intent request) {
        // The request must carry the wrapped broadcast under "intent", as onReceive puts it there.
        Intent intent = (Intent) IntentExtras.getExtra(request, "intent");
        String action = intent.getAction();
        boolean replacing = IntentExtras.getExtra(intent, Intent.EXTRA_REPLACING, false);
        // -1 stands for a missing uid; the handlers receive it, but none of them uses it.
        int uid = IntentExtras.getExtra(intent, Intent.EXTRA_UID, -1);
        String extraData = intent.getDataString();
        // A broadcast without a data URI carries no package name and is ignored.
        if (extraData != null) {
            // For data such as package:com.example.app, the scheme-specific part com.example.app
            // becomes the package name.
            URI uri = URI.create(extraData);
            String packageName = uri.getSchemeSpecificPart();
            // Added and removed events with EXTRA_REPLACING set belong to an app update and are
            // skipped. The update's replaced event is handled below without that check.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
                onPackageAdded(context, packageName, uid);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                onPackageRemoved(context, packageName, uid);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                onPackageReplaced(context, packageName, uid);
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                onPackageChanged(context, packageName, uid);
            }
        }
    }

    private static void onPackageAdded(Context context, String packageName, int uid) {
        // Do nothing
    }

    private static void onPackageRemoved(Context context, String packageName, int uid) {
        PackageCacheCleaner.clean(context, packageName);
    }

    private static void onPackageReplaced(Context context, String packageName, int uid) {
        // Do nothing
    }

    private static void onPackageChanged(Context context, String packageName, int uid) {
        // Do nothing
    }
}
