/*
 * Broadcast entry point that starts SafeEnvPerceptionService and resets that service's component
 * to the default enabled state. When the service's static alive flag is false, it first reports a
 * launch if the broadcast carries from equal to daemon, then sets the flag. Because of this,
 * further broadcasts skip the report while the flag stays set.
 */
package com.baidu.libsep;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;

public class SafeEnvPerceptionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!SafeEnvPerceptionService.isAlive()) {

            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String from = extras.getString("from");
                    // Only a from extra equal to daemon triggers the report; a missing intent,
                    // missing extras or any other value skips it, but the alive flag is still set.
                    if (!TextUtils.isEmpty(from) && "daemon".equals(from)) {
                        Log.i("SafeEnvPerceptionReceiver", "reportRemoteLaunchFromDaemon");
                        Reporter.getInstance().reportRemoteLaunchFromDaemon();
                    }
                }
            }

            SafeEnvPerceptionService.setIsAlive(true);
        }

        // Any failure while starting the service or changing the component state is logged and
        // swallowed, so the broadcast completes normally.
        try {
            Intent service = new Intent(context, SafeEnvPerceptionService.class);
            context.startService(service);
            setComponentEnabled(context, SafeEnvPerceptionService.class.getPackage().getName() +
                    '.' + SafeEnvPerceptionService.class.getSimpleName());
        } catch (Exception e) {
            BDLog.e("SafeEnvPerceptionReceiver", e.toString());
        }
    }

    private static void setComponentEnabled(Context context, String value) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), value);
        // DEFAULT restores the enabled state declared in the manifest, and DONT_KILL_APP keeps the
        // app process running during the change.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

}
