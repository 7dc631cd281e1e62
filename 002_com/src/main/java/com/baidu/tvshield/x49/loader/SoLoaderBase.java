/*
 * Holds the loading step that loaders share: it resolves names for three native libraries (apk
 * parser, offline scan, tljni) and loads them in that order, recording the result in the static
 * needsLoad flag that all instances share. Type 0 passes short names with the version digits
 * appended to System.loadLibrary. Type 1 passes absolute paths in the module directory, built from
 * the stored library version, to System.load. If any of the three fails, needsLoad stays true and
 * the names and error are logged.
 */
package com.baidu.tvshield.x49.loader;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.x49.EngineImpl;
import com.baidu.tvshield.x49.config.DeviceStateChecker;
import com.baidu.tvshield.engine.util.AppLogger;
import com.baidu.tvshield.engine.util.CommonUtils;

import java.io.File;

public class SoLoaderBase {

    /**
     * Static and initially true. It becomes false only after all three loads return without
     * throwing, and it goes back to true on any failure.
     */
    protected static boolean needsLoad = true;
    /**
     * Supplies the stored library version used to build type 1 paths; EngineSoLoader also compares
     * it to decide whether to download.
     */
    protected DeviceStateChecker versionInfo;
    private Context appContext;

    protected SoLoaderBase(Context context) {
        appContext = context.getApplicationContext();
        versionInfo = new DeviceStateChecker(context);
    }

    /**
     * Returns without touching needsLoad when the engine is marked unloaded. Names are resolved
     * before any load so that a failure can log all three.
     */
    protected synchronized void loadLibraries(int loadSoType) {
        if (EngineImpl.isUnload) return;

        Throwable throwable = null;
        String libNameApk = resolveLibName(loadSoType, 1);
        String libNameOffline = resolveLibName(loadSoType, 2);
        String libNameTl = resolveLibName(loadSoType, 3);

        // If one load throws, the libraries after it are not attempted.
        try {
            if (loadSoType == 0) {
                System.loadLibrary(libNameApk);
                System.loadLibrary(libNameOffline);
                System.loadLibrary(libNameTl);

            } else if (loadSoType == 1) {
                System.load(libNameApk);
                System.load(libNameOffline);
                System.load(libNameTl);
            }
            needsLoad = false;

        } catch (Throwable t) {
            throwable = t;
            CommonUtils.logError(throwable);
            needsLoad = true;
        }

        if (needsLoad) {
            AppLogger.log("load so failed. loadSoType = " + loadSoType);

            if (loadSoType == 0) {
                CommonUtils.getPrivateFilePath(libNameApk + ".so");
            }
            AppLogger.log("load so failed, libNameApk: " + libNameApk);
            AppLogger.log("load so failed, libNameOffline: " + libNameOffline);
            AppLogger.log("load so failed, libNameTl: " + libNameTl);

            if (throwable != null) {
                AppLogger.log("load so failed, error: " + throwable.getMessage());
            }
        }
    }

    /**
     * soLibType picks the library: 1 for apk parser, 2 for offline scan, 3 for tljni. Example:
     * with sLoadVersion "1.2.3", type 0 and soLibType 1 give "tvshieldapkparser123". Type 1 with a
     * stored version "123" gives the module directory path ending in "libtvshieldapkparser123.so".
     * Type 1 with an empty stored version returns "".
     */
    private String resolveLibName(int loadSoType, int soLibType) {
        String libName = "";
        String libNameApk = null;
        String libNameOffline = null;
        String versionName = EngineImpl.sLoadVersion.replace(".", "");
        AppLogger.log("versionName : " + versionName);
        switch (soLibType) {
            case 1:
                libNameApk = "tvshieldapkparser";
                libNameOffline = "libtvshieldapkparser";
                break;
            case 2:
                libNameApk = "tvshieldofflinescan";
                libNameOffline = "libtvshieldofflinescan";
                break;
            case 3:
                libNameApk = "tvshieldtljni_505";
                libNameOffline = "libtvshieldtljni_505";
                break;
            default:
                break;
        }
        if (loadSoType == 0) {
            libName = libNameApk + versionName;

        } else if (loadSoType == 1) {
            String soVer = versionInfo.getSoVersion();
            AppLogger.log("sv" + soVer);
            if (!TextUtils.isEmpty(soVer)) {
                // Type 1 names carry the stored library version rather than sLoadVersion, so the
                // path matches whatever file was last downloaded.
                libName = new File(CommonUtils.getModuleDir(appContext), libNameOffline + soVer + ".so").getAbsolutePath();
            }
        }
        AppLogger.log("sotype:" + loadSoType + " libname:" + libName);
        return libName;
    }
}
