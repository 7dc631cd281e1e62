/*
 * Relays package-removed broadcasts to a weakly held listener. register subscribes to
 * ACTION_PACKAGE_REMOVED with the "package" data scheme, and unregister stops delivery.
 * setListener must come before the first broadcast, because onReceive reads the listener field
 * directly.
 */
package com.baidu.libavp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class UninstallReceiver extends BroadcastReceiver {

    public interface PackageRemovedListener{
        void onPackageRemoved(String packageRemoved);
    }

    /**
     * Held weakly so that this receiver does not keep the listener alive. After the listener is
     * collected, broadcasts are ignored.
     */
    private WeakReference<PackageRemovedListener> listener;

    public void setListener(PackageRemovedListener listener){
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener.get() == null) {
            return;
        }
        // For data "package:com.example.app" the scheme-specific part is "com.example.app", which
        // is the name passed on.
        if (intent.getData().getEncodedSchemeSpecificPart() == null) {
            return;
        }
        String packageRemoved = intent.getData().getEncodedSchemeSpecificPart();
        listener.get().onPackageRemoved(packageRemoved);
    }

    public void register(Context context) {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intent.addDataScheme("package");
        context.registerReceiver(this, intent);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

}
