/*
 * Reads a key from a properties file held either in the app's assets or in the plugin package
 * file. It uses that value to hand the plugin its package name and version. The chain runs
 * initPkgVersion, readProperty, getAssetManager and getPluginPath. A failure at any step is logged
 * and ends in an empty string instead of an exception.
 */
package com.baidu.tvshield.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.baidu.tvshield.ac.FI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public class EngineUtils {

	public static void reportError(Throwable e) {
		DebugLog.logException(e);
	}

	public static void initPkgVersion(Context mContext) {
		// Passing useAssets as false reads content.properties from the plugin package file, not
		// from the app's own assets.
		String version = readProperty(mContext, "content.properties","version", false);
		PluginBridge.getInstance(mContext).invoke("setPkgNameVersion",
				new Class[] { String.class, String.class },
				"com.baidu.tvshield.x49", version);
	}

	public static String readProperty(Context context, String fileName,
			String key, boolean useAssets) {
		Properties prop = new Properties();
		InputStream in = null;
		try {
			// A null manager makes open throw, and the catch turns that into an empty string.
			AssetManager assetManager = EngineUtils.getAssetManager(context, useAssets);
			in = assetManager.open(fileName);
			prop.load(in);
			// A missing key returns null here, not the empty string of the failure path.
			String version = prop.getProperty(key);
			return version;
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					EngineUtils.reportError(e);
				}
			}
		}
		return "";
	}

	public static AssetManager getAssetManager(Context context, boolean useAssets) {
		AssetManager assetManager = null;
		try {
			if (useAssets) {
				assetManager = context.getAssets();
			} else {
				String contentPath = getPluginPath();
				// No plugin file was found, and returning null makes readProperty fall back to an
				// empty string.
				if (TextUtils.isEmpty(contentPath)) {
					return null;
				}
				// Build an AssetManager that reads from the plugin package file
				assetManager = AssetManager.class.newInstance();
				Method addAssetPath = AssetManager.class
						.getDeclaredMethod("addAssetPath", String.class);
				addAssetPath.invoke(assetManager, contentPath);
			}
		} catch (Exception e) {
			EngineUtils.reportError(e);
			return null;
		}
		return assetManager;
	}

	public static String getPluginPath() {
		try {
			Class f = Class.forName("com.baidu.tvshield.ac.F");
			Method getInstances = f.getDeclaredMethod("getInstance");
			FI fi = (FI)getInstances.invoke(f);
			String dexPath = fi.p("com.baidu.tvshield.x49");
			File dexfile = new File(dexPath);
			if (dexfile.exists()) {
				return dexPath;
			}
			return "";
		} catch (Exception e) {
			// This trace is printed directly, whatever the value of DebugLog.enabled.
			e.printStackTrace();
		}
		return "";
	}

}
