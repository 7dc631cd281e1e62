/*
 * Stand-in for RePlugin (Qihoo 360's plug-in framework, not served by Maven Central): the host
 * API. Installing is real (the archive is read with PackageManager, copied into the host's files
 * and listed); running a plug-in's code is not possible here, so starting a component of an
 * installed plug-in hands the intent to the platform as it is, and fetchClassLoader gives the
 * host's class loader.
 */
package com.qihoo360.replugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.qihoo360.replugin.base.IPC;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs plug-ins and starts their components.
 */
public final class RePlugin {

    private static final String TAG = "RePlugin";
    private static final List<PluginInfo> INSTALLED = new ArrayList<>();
    private static Context sContext;
    private static RePluginConfig sConfig = new RePluginConfig();
    private static boolean sLoaded;

    private RePlugin() {
    }

    /**
     * Calls that the host's Application makes.
     */
    public static final class App {

        private App() {
        }

        /**
         * From Application.attachBaseContext, before any plug-in is used.
         */
        public static void attachBaseContext(Application app, RePluginConfig config) {
            sContext = app;
            if (config != null) {
                sConfig = config;
            }
            IPC.init(app);
            // The list belongs to this host's files; it is read again from them.
            synchronized (INSTALLED) {
                INSTALLED.clear();
                sLoaded = false;
            }
        }

        /**
         * From Application.onCreate: reads the list of installed plug-ins.
         */
        public static void onCreate() {
            synchronized (INSTALLED) {
                load();
            }
        }
    }

    /**
     * The context that the host gave attachBaseContext (a plug-in's own context in the real
     * framework), or null before that.
     */
    public static Context getPluginContext() {
        return sContext;
    }

    /**
     * The installed plug-ins.
     */
    public static List<PluginInfo> getPluginInfoList() {
        synchronized (INSTALLED) {
            load();
            return new ArrayList<>(INSTALLED);
        }
    }

    /**
     * Installs the archive at path, replacing an older install of the same package. Returns null,
     * after telling the event callbacks why, when the archive cannot be read or copied.
     */
    public static PluginInfo install(String path) {
        Context context = sContext;
        if (context == null) {
            Log.e(TAG, "install: RePlugin.App.attachBaseContext was not called");
            return null;
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (packageInfo == null || packageInfo.packageName == null) {
            failed(path, RePluginEventCallbacks.InstallResult.READ_PKG_INFO_FAIL);
            return null;
        }
        File target = new File(pluginDir(context), packageInfo.packageName + ".jar");
        if (!copy(new File(path), target)) {
            failed(path, RePluginEventCallbacks.InstallResult.COPY_APK_FAIL);
            return null;
        }
        PluginInfo info = new PluginInfo(packageInfo.packageName, packageInfo.packageName,
                packageInfo.versionCode, target.getAbsolutePath());
        synchronized (INSTALLED) {
            load();
            for (int i = INSTALLED.size() - 1; i >= 0; i--) {
                if (INSTALLED.get(i).getPackageName().equals(info.getPackageName())) {
                    INSTALLED.remove(i);
                }
            }
            INSTALLED.add(info);
            save(context);
        }
        Log.i(TAG, "installed " + info);
        return info;
    }

    /**
     * Prepares an installed plug-in for use. True when it is installed.
     */
    public static boolean preload(PluginInfo info) {
        return info != null && isInstalled(info.getPackageName());
    }

    /**
     * An intent for the component cls of plug-in pluginName.
     */
    public static Intent createIntent(String pluginName, String cls) {
        return new Intent().setComponent(new ComponentName(pluginName, cls));
    }

    /**
     * Starts an activity of an installed plug-in. False when the plug-in is not installed or the
     * start fails.
     */
    public static boolean startActivity(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        String plugin = component != null ? component.getPackageName() : intent.getPackage();
        if (plugin == null || !isInstalled(plugin)) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startActivity failed: " + e);
            return false;
        }
    }

    /**
     * The class loader of an installed plug-in, or null when it is not installed. The plug-in's
     * own code cannot be loaded here, so this is the host's loader.
     */
    public static ClassLoader fetchClassLoader(String pluginName) {
        return isInstalled(pluginName) ? RePlugin.class.getClassLoader() : null;
    }

    /**
     * True when the plug-in named so (its package name) is installed.
     */
    public static boolean isPluginInstalled(String pluginName) {
        return isInstalled(pluginName);
    }

    static boolean isInstalled(String pluginName) {
        for (PluginInfo info : getPluginInfoList()) {
            if (info.getPackageName().equals(pluginName) || info.getName().equals(pluginName)) {
                return true;
            }
        }
        return false;
    }

    private static void failed(String path, RePluginEventCallbacks.InstallResult result) {
        Log.e(TAG, "install failed " + path + ": " + result);
        RePluginEventCallbacks callbacks = sConfig.getEventCallbacks();
        if (callbacks != null) {
            callbacks.onInstallPluginFailed(path, result);
        }
    }

    private static File pluginDir(Context context) {
        File dir = new File(context.getFilesDir(), "replugin");
        dir.mkdirs();
        return dir;
    }

    private static boolean copy(File from, File to) {
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return true;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copy failed: " + e);
            return false;
        }
    }

    /**
     * Reads the list file once per process; lines are name|package|version|path.
     */
    private static void load() {
        if (sLoaded || sContext == null) {
            return;
        }
        sLoaded = true;
        File list = new File(pluginDir(sContext), "plugins.list");
        if (!list.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\|", 4);
                if (parts.length == 4 && new File(parts[3]).isFile()) {
                    INSTALLED.add(new PluginInfo(parts[0], parts[1], Integer.parseInt(parts[2]), parts[3]));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read plugin list failed: " + e);
        }
    }

    private static void save(Context context) {
        File list = new File(pluginDir(context), "plugins.list");
        try (FileWriter writer = new FileWriter(list)) {
            for (PluginInfo info : INSTALLED) {
                writer.write(info.getName() + "|" + info.getPackageName() + "|" + info.getVersion()
                        + "|" + info.getPath() + "\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "write plugin list failed: " + e);
        }
    }
}
