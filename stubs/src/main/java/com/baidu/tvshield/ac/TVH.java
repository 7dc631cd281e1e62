/*
 * Stand-in for the TV shield plug-in framework's host (the maker's, not served). The real host
 * downloads and loads signed plug-in packages; this one loads the plug-in classes that this build
 * holds, by id, and invokes their methods by name, as the callers do.
 */
package com.baidu.tvshield.ac;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plug-ins by id: 100009 DNS, 100030 URL safety level, 100059 trash and process clean, 100060
 * Wi-Fi safety, 100088 virus scan engine (x49). A plug-in is a class with a public constructor
 * taking a Context, or else a static getInstance(Context); a call names one of its public methods.
 */
public final class TVH {

    private static final Map<Integer, String> PLUGIN_CLASSES = new HashMap<>();
    private static final Map<Integer, Object> PLUGINS = new HashMap<>();
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static Context appContext;

    static {
        PLUGIN_CLASSES.put(100009, "com.baidu.tvshield.ac.plugin.DnsPlugin");
        PLUGIN_CLASSES.put(100030, "com.baidu.tvshield.ac.plugin.UrlLevelPlugin");
        PLUGIN_CLASSES.put(100059, "com.baidu.tvshield.ac.plugin.CleanPlugin");
        PLUGIN_CLASSES.put(100060, "com.baidu.tvshield.ac.plugin.WifiPlugin");
        PLUGIN_CLASSES.put(100088, "com.baidu.tvshield.x49.EngineImpl");
    }

    private TVH() {
    }

    /**
     * Loads every plug-in that this build holds. The app id, key and mode identify the app to the
     * real host's server; they are not checked here.
     */
    public static synchronized void init(Context context, String appId, String appKey, int mode) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Map.Entry<Integer, String> entry : PLUGIN_CLASSES.entrySet()) {
            if (PLUGINS.containsKey(entry.getKey())) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(entry.getValue());
                PLUGINS.put(entry.getKey(), newPlugin(cls));
            } catch (ReflectiveOperationException | LinkageError e) {
                // this build holds no such plug-in: isInitSuc stays false for its id
            }
        }
    }

    private static Object newPlugin(Class<?> cls) throws ReflectiveOperationException {
        try {
            return cls.getConstructor(Context.class).newInstance(appContext);
        } catch (NoSuchMethodException e) {
            return cls.getMethod("getInstance", Context.class).invoke(null, appContext);
        }
    }

    /** The application context given to init, or null before it. */
    static synchronized Context context() {
        return appContext;
    }

    /** Whether the plug-in with this id is loaded. */
    public static synchronized boolean isInitSuc(int pluginId) {
        return PLUGINS.containsKey(pluginId);
    }

    /**
     * The host's identifier of this device, made once and kept in the app's preferences.
     */
    public static synchronized String gzfi(Context context, String extra, int mode) {
        SharedPreferences prefs = context.getSharedPreferences("tvh_host", Context.MODE_PRIVATE);
        String zid = prefs.getString("zid", null);
        if (zid == null) {
            zid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("zid", zid).apply();
        }
        return zid;
    }

    /** Calls method(callback) of the plug-in on a worker thread. */
    public static void tvinvoke(int pluginId, String method, Callback callback) {
        tvinvoke(pluginId, method, callback, new Class[]{Callback.class}, callback);
    }

    /**
     * Calls method(args) of the plug-in on a worker thread, then tells callback the method's
     * result through onEnd, or the failure through onError.
     */
    public static void tvinvoke(final int pluginId, final String method, final Callback callback,
                                final Class<?>[] types, final Object... args) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = invoke(pluginId, method, types, args);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(-1, String.valueOf(e));
                    }
                    return;
                }
                if (callback != null && !containsCallback(callback, args)) {
                    callback.onEnd(result);
                }
            }
        });
    }

    /** Calls method(args) of the plug-in on this thread and returns its result, or null when it fails. */
    public static Object tvinvokeSync(int pluginId, String method, Class<?>[] types, Object... args) {
        try {
            return invoke(pluginId, method, types, args);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean containsCallback(Callback callback, Object[] args) {
        for (Object arg : args) {
            if (arg == callback) {
                return true;
            }
        }
        return false;
    }

    private static Object invoke(int pluginId, String method, Class<?>[] types, Object[] args) throws Exception {
        Object plugin;
        synchronized (TVH.class) {
            plugin = PLUGINS.get(pluginId);
        }
        if (plugin == null) {
            throw new IllegalStateException("plug-in " + pluginId + " is not loaded");
        }
        Method m = plugin.getClass().getMethod(method, types);
        return m.invoke(plugin, args);
    }
}
