package com.baidu.rootv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Process;

import com.baidu.libavp.core.AvpProcessService;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Gives the app its signing certificate and names it as the owner of this process's uid, as
     * Android does; the binders that check their caller's signature then accept the app.
     */
    public static void signed(Application app) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082017d30820126a003020102")};
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
    }

    /** The services started since the last call (or since the app started), by class name. */
    public static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** The services that the home screen binds. */
    public static void bindAppServices(Application app) {
        bindable(app, AvpProcessService.class);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app.getPackageName(), "com.baidu.dlna.OpenDlnaService"));
    }
}
