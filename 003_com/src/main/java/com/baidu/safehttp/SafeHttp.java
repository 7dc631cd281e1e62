package com.baidu.safehttp;

import android.content.Context;

import com.baidu.safehttp.log.Logger;
import com.baidu.safehttp.httpdns.DnsHelper;
import com.baidu.safehttp.mesalink.jni.MesaLinkSSLException;
import com.baidu.safehttp.mesalink.jsse.MesaLinkProvider;
import com.baidu.safehttp.mesalink.jsse.MesaLinkSSLProvider;
import com.baidu.safehttp.mesalink.jsse.MesaLinkSSLSocketFactoryImpl;

import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class SafeHttp {

    private static final String TAG = "SafeHttp";
    /**
     * Volatile because later calls may run on other threads; set on every library load attempt.
     */
    private static volatile boolean initializeSuccess;
    private static volatile boolean initializeDNSSuccess;
    /**
     * Guards provider installation so repeated init calls do not add duplicate providers; unlike
     * the flags above it is not volatile.
     */
    private static boolean initialized = false;
    /**
     * Guards the App-only provider installation and default socket factory setup.
     */
    private static boolean initializedForApp = false;

    private SafeHttp() {

    }

    /**
     * Same as init(null): installs MesaLink for the App without enabling HttpDNS.
     * Use initForApp(Context context) instead.
     */
    @Deprecated
    public static void init() {
        init(null);
    }

    /**
     * Same as initForApp(Context context).
     *
     * @param context A user-supplied context used to initialize HttpDNS; may be null.
     */
    @Deprecated
    public static void init(Context context) {
        initForApp(context);
    }

    /**
     * Loads the MesaLink library, installs its security providers, sets it as the default
     * SSL socket factory and enables HttpDNS when a context is given. Users of this library
     * should call this function before any actual communication through https/http.
     *
     * Use this function if SafeHttp is used by App.
     *
     * @param context A user-supplied context used to initialize HttpDNS. If it is null,
     *                HttpDNS stays disabled until this function is called again with a context.
     */
    public static void initForApp(Context context) {
        // The load is attempted on every call, so a failed load can succeed on a later call.
        loadSafeHttpLibraries();
        if (!initializeSuccess) {
            Logger.error(TAG, "Initialize Failed!");
            return;
        }
        if (!initializedForApp) {
            Logger.info(TAG, "init for APP");
            initializedForApp = true;
            initialized = true;
            // Position 1 puts the MesaLink SSL provider ahead of every existing provider.
            Security.insertProviderAt(new MesaLinkSSLProvider(), 1);
            Security.addProvider(new MesaLinkProvider());
            // Names the class used when the JSSE default socket factory is created.
            Security.setProperty("ssl.SocketFactory.provider", "com.baidu.safehttp.mesalink.jsse.MesaLinkSSLSocketFactoryImpl");
            try {
                // If this throws, the providers stay installed and the flags stay true, so a
                // later call will not try again.
                HttpsURLConnection.setDefaultSSLSocketFactory(new MesaLinkSSLSocketFactoryImpl());
            } catch (MesaLinkSSLException e) {
                e.printStackTrace();
            }
        }
        // HttpDNS setup is retried on each call until one succeeds, independent of the provider
        // step.
        if (!initializeDNSSuccess) {
            if (context != null) {
                try {
                    Logger.info(TAG, "init HttpDNS");
                    DnsHelper.init(context);
                    initializeDNSSuccess = true;
                    Logger.info(TAG, "init HttpDNS success");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warning(TAG, "Exception occurred, HttpDNS is not enabled. You may call init again later to enable it.");
                }
            } else {
                Logger.warning(TAG, "context is null, HttpDNS is not enabled. You may call init again with a nonnull Context to enable it.");
            }
        }
    }

    /**
     * Loads the MesaLink library, adds its provider after the existing security providers
     * and enables HttpDNS when a context is given.
     *
     * Use this function if SafeHttp is used by SDKs.
     *
     * @param context A user-supplied context used to initialize HttpDNS. If it is null,
     *                HttpDNS stays disabled until this function is called again with a context.
     */
    public static void initForSDK(Context context) {
        loadSafeHttpLibraries();
        if (!initializeSuccess) {
            Logger.error(TAG, "Initialize Failed!");
            return;
        }
        if (!initialized) {
            Logger.info(TAG, "init for SDK");
            initialized = true;
            // Appended last, so existing providers keep priority and the default socket factory is
            // left unchanged.
            Security.addProvider(new MesaLinkProvider());
        }
        if (!initializeDNSSuccess) {
            if (context != null) {
                try {
                    Logger.info(TAG, "init HttpDNS");
                    DnsHelper.init(context);
                    initializeDNSSuccess = true;
                    Logger.info(TAG, "init HttpDNS success");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warning(TAG, "Exception occurred, HttpDNS is not enabled. You may call init again later to enable it.");
                }
            } else {
                Logger.warning(TAG, "context is null, HttpDNS is not enabled. You may call init again with a nonnull Context to enable it.");
            }
        }
    }

    /**
     * Catches Error because UnsatisfiedLinkError is not an Exception.
     */
    private static void loadSafeHttpLibraries() {
        System.out.println("Loading mesalink library...");
        try {
            System.loadLibrary("mesalink-jni");
            initializeSuccess = true;
            System.out.println("mesalink successfully initialized.");
        } catch (Error e) {
            e.printStackTrace();
            initializeSuccess = false;
        }

    }

    /**
     * Returns null when the native factory cannot be created, so callers must check.
     */
    public static SSLSocketFactory getSocketFactory() {
        try {
            return new MesaLinkSSLSocketFactoryImpl();
        } catch (MesaLinkSSLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The host name is ignored.
     */
    @Deprecated
    public static SSLSocketFactory getSocketFactoryForHost(String cn) {
        return getSocketFactory();
    }
}
