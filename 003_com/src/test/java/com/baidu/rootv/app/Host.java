package com.baidu.rootv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.libavp.core.AvpProcessService;

import org.robolectric.Robolectric;

/**
 * Does for the tests what Android does for the app and Robolectric does not: a bound service is
 * created and its own binder handed to the client, and binding a service that the app does not
 * hold fails.
 */
public final class Host {

    private Host() {
    }

    /** Creates the service and hands its onBind binder to every bindService for it. */
    public static <T extends Service> T bindable(Application app, Class<T> service) {
        T created = Robolectric.buildService(service).create().get();
        ComponentName name = new ComponentName(app, service);
        shadowOf(app).setComponentNameAndServiceForBindService(name, created.onBind(new Intent().setComponent(name)));
        return created;
    }

    /** The services that the home screen binds. */
    public static void bindAppServices(Application app) {
        bindable(app, AvpProcessService.class);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app.getPackageName(), "com.baidu.dlna.OpenDlnaService"));
    }
}
