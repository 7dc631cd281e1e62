/*
 * Loads the engine's three native libraries, either bundled ones by short name (type 0) or
 * downloaded ones by absolute path (type 1), choosing between them from the device's ABI.
 * getInstance builds one shared loader with double-checked locking. For type 0 it loads at once,
 * and on later calls it retries until the shared needsLoad flag from SoLoaderBase clears.
 * loadEngine covers type 1: when the stored library version is empty or differs from the engine's
 * load version with its dots removed, it downloads the library for the chosen ABI (at most two
 * attempts) and loads it only after a download succeeds. Callers learn the outcome through
 * isLoaded, which reads that shared flag.
 */
package com.baidu.tvshield.x49.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.tvshield.x49.EngineImpl;
import com.baidu.tvshield.x49.net.SoDownloader;
import com.baidu.tvshield.engine.util.AppLogger;
import com.baidu.tvshield.engine.util.CommonUtils;
import com.baidu.tvshield.engine.util.CpuArchUtils;

import java.util.ArrayList;
import java.util.List;

public class EngineSoLoader extends SoLoaderBase {
	/**
	 * Volatile so that a thread passing the unsynchronized null check sees a fully constructed
	 * loader rather than a partly published one.
	 */
	private static volatile EngineSoLoader instance;
	private Context engineContext;
	
	private EngineSoLoader(Context context) {
		super(context);
		this.engineContext = context.getApplicationContext();
	}

	/**
	 * The context is used only by the call that creates the instance; later calls ignore it.
	 */
	public static EngineSoLoader getInstance(Context context) {
		if(instance == null) {
			synchronized (EngineSoLoader.class) {
				if(instance == null) {
					instance = new EngineSoLoader(context);
					if(instance.getLoadType() == 0) {
						instance.loadLibraries(0);
					}						
				}
			}
		} else {
			// While type 0 libraries have not loaded, every later call tries again, so a failed
			// first load can recover.
			if (instance.getLoadType() == 0 && !EngineSoLoader.isLoaded()) {
				instance.loadLibraries(0);
			}
		}		
		return instance;
	}


	public static boolean isLoaded() {
		return !needsLoad;
	}

	/**
	 * Only type 1 can need a reload, and any exception counts as no reload. Example: sLoadVersion
	 * "3.1.2" becomes "312". A stored version "312" returns false, while "311" or an empty value
	 * returns true.
	 */
	private boolean needsReload(){
		try {
			if (getLoadType() == 1) {
				String soVers = versionInfo.getSoVersion();

				if (TextUtils.isEmpty(soVers)) {
					return true;
				}
				String loadVers = EngineImpl.sLoadVersion.replace(".", "");
				if (!soVers.equals(loadVers)) {
					return true;
				}
			}
		} catch (Throwable e) {
			CommonUtils.logError(e);
		}

		return false;
	}

	public synchronized boolean loadEngine() {
		try {
			SoDownloader soDownloader = new SoDownloader(engineContext, null);
			String abi = getAbi();

			AppLogger.log("abi:" + abi);

			if (needsReload()) {
				// A failed download is retried once, and the libraries are loaded only if one of
				// the two attempts reports success.
				boolean loadVers = soDownloader.downloadSo(abi);
				if(!loadVers) {
					loadVers = soDownloader.downloadSo(abi);
				}
				if (loadVers) {
					loadLibraries(1);
				}
			} else {
				// No new download is needed, so type 1 loads the file already stored under the
				// current stored version.
				loadLibraries(getLoadType());
			}
		} catch (Throwable e) {
			CommonUtils.logError(e);
		}

		// Reads the static flag, so it also returns true when an earlier call had already loaded
		// the libraries.
		return isLoaded();
	}

	/**
	 * Returns 0 only when the chosen ABI string is exactly "armeabi", and 1 for any other ABI. The
	 * comparison of two different constant strings is always true, so it never affects the result.
	 */
	private int getLoadType() {
		try {
			String abi = getAbi();
			if (!"tvshield".equals("enan") && "armeabi".equals(abi)) {
				return 0;
			}
			return 1;
		} catch (Throwable e) {
			CommonUtils.logError(e);
		}

		return 0;
	}

	/**
	 * Falls back to "armeabi-v7a" when nothing matches or anything throws. Example: on a 64-bit
	 * runtime with supported ABIs [arm64-v8a, armeabi-v7a, armeabi], there is no x86_64, so the
	 * result is "arm64-v8a". On a 32-bit runtime whose list contains "armeabi" but not "x86", the
	 * result is "armeabi-v7a".
	 */
	private String getAbi() {
		try {
			boolean is64bit = CpuArchUtils.is64BitRuntime();
			List<String> abiList = new ArrayList<String>();
			// Build.SUPPORTED_ABIS exists from API 21 on; older releases expose only the primary
			// and secondary ABI fields.
			if (Build.VERSION.SDK_INT >= 21) {
				for (String s : Build.SUPPORTED_ABIS) {
					abiList.add(s);
				}
			} else {
				abiList.add(Build.CPU_ABI);
				abiList.add(Build.CPU_ABI2);
			}
			//优先顺序是 64: x86_64 -> arm64-v8a  32: x86 -> armeabi_v7a
			if(is64bit) {
				if(abiList.contains("x86_64")) {
					return "x86_64";
				}
				if(abiList.contains("arm64-v8a")) {
					return "arm64-v8a";
				}
			}else{
				if(abiList.contains("x86")) {
					return "x86";
				}
				if(abiList.contains("armeabi")) {
					return "armeabi-v7a";
				}
			}
		} catch (Throwable e) {
			CommonUtils.logError(e);
		}

		return "armeabi-v7a";

	}
}
