/*
 * Chooses and loads the plugin apk at startup and keeps its version records in PrefStore.
 * plugin_cur_ver holds the version last loaded, plugin_new_ver holds a downloaded version waiting
 * to be tried, last_sdk_ver holds the host SDK version seen last, and plugin_install marks a
 * downloaded version as installed. Plugin files live in a private plugins directory named
 * plugin(<version>).apk. install must run before the other methods because it sets pluginDir,
 * which every file path here is built from.
 */
package com.baidu.otasdk.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class PluginInstaller {
    private static File pluginDir;

    private PluginInstaller() {
    }

    public static void install(Context context) {
        pluginDir = context.getDir("plugins", 0);
        long startTime = System.currentTimeMillis();
        String currentVersion = PrefStore.getString("plugin_cur_ver");
        String newVersion = PrefStore.getString("plugin_new_ver");
        String staleVersion = "";
        String lastSdkVersion = PrefStore.getString("last_sdk_ver");
        boolean newVersionChosen = false;
        // After an SDK upgrade, load the newest of the bundled, current and downloaded plugins.
        if (VersionUtil.compareVersions("2.4.54.746", lastSdkVersion) > 0) {
            PrefStore.putString("last_sdk_ver", "2.4.54.746");
            String bestVersion = findAssetPlugin(context);
            // Example: asset 1.0, current 1.2, new 1.3. Current wins first (stale 1.0), then new
            // wins (stale 1.2), so 1.3 loads and plugin(1.2).apk is deleted. staleVersion holds
            // only the last version displaced.
            int currentVsBest = VersionUtil.compareVersions(currentVersion, bestVersion);
            if (currentVsBest > 0) {
                staleVersion = bestVersion;
                bestVersion = currentVersion;
            }

            int newVsBest = VersionUtil.compareVersions(newVersion, bestVersion);
            if (newVsBest > 0) {
                staleVersion = bestVersion;
                bestVersion = newVersion;
                newVersionChosen = true;
            }

            // If the best version fails to load, control falls through to the normal
            // new-then-current sequence below.
            if (bestVersion.length() > 0 && loadPlugin(context, bestVersion)) {
                if (newVersionChosen) {
                    PrefStore.putString("plugin_new_ver", "");
                    PrefStore.putBoolean("plugin_install", true);
                }

                deleteOldPlugin(staleVersion);
                return;
            }
        }

        if (VersionUtil.compareVersions(newVersion, currentVersion) > 0) {
            // The pending version is cleared before the attempt, so a download that fails to load
            // is tried only once.
            PrefStore.putString("plugin_new_ver", "");
            String newVersionMessage = "load new version:" + newVersion;
            Log.d("saturn_ota", newVersionMessage);
            if (loadPlugin(context, newVersion)) {
                PrefStore.putBoolean("plugin_install", true);
                deleteOldPlugin(currentVersion);
                return;
            }

            // A failed new version's file is removed so it cannot be picked up again.
            deleteOldPlugin(newVersion);
        }

        String lastVersionMessage = "load last version:" + currentVersion;
        Log.d("saturn_ota", lastVersionMessage);
        if (!loadPlugin(context, currentVersion)) {
            // An empty version makes loadPlugin fall back to the bundled asset plugin.
            loadPlugin(context, "");
        }

        // This is reached only when neither early return fired, so the timing log is skipped after
        // those loads.
        long endTime = System.currentTimeMillis();
        String timeMessage = "plugin init time:" + (endTime - startTime);
        Log.d("saturn_ota", timeMessage);
    }

    private static String pluginFileName(String version) {
        // Version 1.2 maps to plugin(1.2).apk.
        return String.format("plugin(%s).apk", version);
    }

    // Copies the bundled plugin apk out of the assets if needed and returns its version.
    private static String findAssetPlugin(Context context) {
        try {
            String[] assetNames = context.getAssets().list("");
            int count = assetNames.length;

            String pluginAsset = "";
            for(int i = 0; i < count; ++i) {
                String name = assetNames[i];
                // Takes the first asset whose name contains both ".apk" and "plugin".
                if (name.contains(".apk") && name.contains("plugin")) {
                    pluginAsset = assetNames[i];
                    break;
                }
            }

            if (TextUtils.isEmpty(pluginAsset)) {
                Log.e("saturn_ota", "asset plugin error");
                return "";
            } else {
                File pluginFile = new File(pluginDir, pluginAsset);
                // An already extracted copy is reused instead of being copied again.
                if (!pluginFile.exists()) {
                    InputStream input = context.getAssets().open(pluginAsset);
                    copyStream(input, pluginFile);
                    input.close();
                }

                String prefix = "plugin(";
                String empty = "";
                // Stripping the wrapper turns plugin(1.0).apk into 1.0, which matches
                // pluginFileName's format.
                String withoutPrefix = pluginAsset.replace(prefix, empty);
                return withoutPrefix.replace(").apk", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void deleteOldPlugin(String version) {
        if (!TextUtils.isEmpty(version)) {
            File pluginFile = new File(pluginDir, pluginFileName(version));
            boolean deleted = pluginFile.delete();
            String message = "delete old plugin file:" + pluginFile.getName() + "," + deleted;
            Log.d("saturn_ota", message);
        }
    }

    private static boolean loadPlugin(Context context, String version) {
        if (TextUtils.isEmpty(version)) {
            // An empty version means the bundled plugin. If no asset is found, the name becomes
            // plugin().apk, and the load fails unless such a file exists.
            version = findAssetPlugin(context);
        }

        String fileName = pluginFileName(version);
        File pluginFile = new File(pluginDir, fileName);
        if (!pluginFile.exists()) {
            return false;
        } else if (fileName.contains("../")) {
            Log.e("saturn_ota", "invalid file");
            return false;
        } else {
            Class installerClass = PluginInstaller.class;
            ClassLoader hostLoader = installerClass.getClassLoader();
            // Each call builds a fresh DexClassLoader whose parent is the host loader, then
            // appends its elements to the host loader's list.
            ClassLoader pluginLoader = DexLoader.createDexClassLoader(context, hostLoader, pluginFile.getAbsolutePath());
            injectClassLoader(hostLoader, pluginLoader);
            boolean loaded = DexLoader.isOtaSdkLoaded();
            if (loaded) {
                // plugin_cur_ver is updated only when the factory class actually resolved.
                PrefStore.putString("plugin_cur_ver", version);
            }

            String message = "load plugin:" + version + " " + loaded;
            Log.d("saturn_ota", message);
            return loaded;
        }
    }

    /**
     * Copy errors are only logged, and a partial target file is deleted. findAssetPlugin then
     * copies it again on a later run.
     */
    private static void copyStream(InputStream input, File target)
    {
        long startTime = System.currentTimeMillis();
        FileOutputStream output = null;
        try
        {
            // The caller owns and closes input; this method only closes output.
            output = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            while (true)
            {
                int read = input.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            target.delete();
        }
        finally
        {
            if (output != null) {
                try
                {
                    output.close();
                }
                catch (Exception closeError)
                {
                    closeError.printStackTrace();
                }
            }
        }
        Log.d("saturn_ota", "gen file:" + (System.currentTimeMillis() - startTime));
    }

    private static void injectClassLoader(ClassLoader hostLoader, ClassLoader pluginLoader)
    {
        DexElementsMerger.mergeDexElements(hostLoader, pluginLoader);
    }
}
