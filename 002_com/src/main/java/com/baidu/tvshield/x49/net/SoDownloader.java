package com.baidu.tvshield.x49.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.engine.util.AppLogger;
import com.baidu.tvshield.engine.util.CommonUtils;
import com.baidu.tvshield.x49.EngineImpl;
import com.baidu.tvshield.x49.config.DeviceStateChecker;

import java.io.File;

/**
 * Fetches the engine's native libraries for one ABI into the module folder. They are served under
 * the base URL in the system property {@value #SERVER_PROPERTY} as
 * {@code <base>/<abi>/lib<name><version>.so}, version being the plug-in version without dots;
 * without the property nothing is fetched.
 */
public class SoDownloader extends HttpClient {

    /**
     * System property holding the libraries' base URL.
     */
    public static final String SERVER_PROPERTY = "x49.so.server";

    private static final String[] LIB_NAMES = {"libtvshieldapkparser", "libtvshieldofflinescan", "libtvshieldtljni_505"};

    public SoDownloader(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Fetches the three libraries for abi. On success records their version and marks the engine
     * files ready; true only when all three arrived.
     */
    public boolean downloadSo(String abi) {
        try {
            String base = System.getProperty(SERVER_PROPERTY);
            if (TextUtils.isEmpty(base)) {
                AppLogger.log("so server not set");
                return false;
            }
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            String version = EngineImpl.sLoadVersion.replace(".", "");
            File moduleDir = new File(CommonUtils.getModuleDir(context));
            for (String libName : LIB_NAMES) {
                String fileName = libName + version + ".so";
                File target = new File(moduleDir, fileName);
                File temp = new File(moduleDir, fileName + ".tmp");
                if (!download(base + "/" + abi + "/" + fileName, temp) || temp.length() == 0) {
                    AppLogger.log("so download failed: " + fileName);
                    temp.delete();
                    return false;
                }
                if (target.exists()) {
                    target.delete();
                }
                if (!temp.renameTo(target)) {
                    return false;
                }
            }
            DeviceStateChecker checker = new DeviceStateChecker(context);
            checker.setSoVersion(version);
            checker.setState(DeviceStateChecker.STATE_FILES_READY);
            return true;
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return false;
    }
}
