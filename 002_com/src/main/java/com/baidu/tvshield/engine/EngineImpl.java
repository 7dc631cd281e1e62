/*
 * Wraps a plugin engine in a process-wide singleton. Every method forwards its call, by method
 * name and parameter types, to the PluginBridge for the stored context and then adapts the result.
 * init first pushes the package name and version through EngineUtils, then calls the plugin's
 * init. A null or non-Boolean result becomes false. The scan and JSON methods catch any Throwable,
 * log it through EngineUtils.reportError, and return an empty default or nothing.
 */
package com.baidu.tvshield.engine;

import android.content.Context;

import com.baidu.tvshield.ac.Callback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EngineImpl
{

	private static EngineImpl sInstance;
	private Context mContext;

	private EngineImpl(Context context) {
		this.mContext = context;
	}

	/**
	 * Only the first call's context is kept, and later contexts are ignored. The lock stops two
	 * threads from each creating an instance.
	 */
	public static synchronized EngineImpl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EngineImpl(context);
		}
		return sInstance;
	}

	public void setSecurityVerifyInfo(String i, String i1) {
		PluginBridge.getInstance(mContext).invoke("setSecurityVerifyInfo",
				new Class[] { String.class, String.class }, i, i1);
	}

	public void setRunStatus(int iRet) {
		PluginBridge.getInstance(mContext).invoke("setRunStatus",
				new Class[] { int.class }, iRet);
	}

	/**
	 * Synchronized on the instance so that two init calls cannot interleave their version push and
	 * plugin init.
	 */
	public synchronized boolean init(int i, boolean b) {
		EngineUtils.initPkgVersion(mContext);
		Object obj = PluginBridge.getInstance(mContext).invoke(
				"init", new Class[] { int.class, boolean.class }, i, b);
		if (obj == null) {
			return false;
		}
		// An object's getClass never yields the primitive boolean class, so the instanceof test
		// decides. A non-Boolean result such as an Integer gives false.
		if (obj.getClass() != boolean.class && !(obj instanceof Boolean)) {
			return false;
		}
		return (Boolean) obj;

	}

	public void unload() {
		PluginBridge.getInstance(mContext).invoke("unload");
	}

	public void setBusy(boolean b) {
		PluginBridge.getInstance(mContext).invoke("setBusy",
				new Class[] { boolean.class }, b);

	}

	public Boolean start(int i) {
		Object retV = PluginBridge.getInstance(mContext)
				.invoke("start", new Class[] { int.class }, i);
		if (retV == null) {
			return false;
		}
		// This is an exact class match: only a Boolean result is passed through, and anything else
		// gives false.
		if (retV.getClass() == Boolean.class) {
			return (Boolean) retV;
		}
		return false;
	}

	public Boolean stop() {
		Object retV = PluginBridge.getInstance(mContext).invoke("stop");
		if (retV == null) {
			return false;
		}
		if (retV.getClass() == Boolean.class) {
			return (Boolean) retV;
		}
		return false;
	}

	/**
	 * Failures are only logged, and printed only when DebugLog.enabled is set, so the caller gets
	 * no sign of them.
	 */
	public void startQuickScan(Callback callback) {
		try {
			PluginBridge.getInstance(mContext).invoke("startQuickScan",
					new Class[] { Callback.class }, callback);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
	}

	public void startQuickScan(List<String> pkgList, Callback callback) {
		try {
			PluginBridge.getInstance(mContext).invoke("startQuickScan",
					new Class[] { List.class, Callback.class }, pkgList,
					callback);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
	}

	public void startFolderScan(List<String> folder, Callback callback) {
		try {
			PluginBridge.getInstance(mContext).invoke("startFolderScan",
					new Class[] { List.class, Callback.class }, folder, callback);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
	}
	
	public JSONObject populatePkgInfo(String pkg, String apk, boolean cloudScan) {
		try {
			// The cast sits inside the try, so a non-JSONObject result is caught and replaced by
			// an empty object. A null result is returned as null.
			return (JSONObject) PluginBridge.getInstance(mContext).invoke(
					"populatePkgInfo", new Class[] { String.class,
							String.class, boolean.class }, pkg, apk, cloudScan);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
		return new JSONObject();
	}

	@SuppressWarnings("unchecked")
	public List<JSONObject> cloudScan(List<JSONObject> pkgInfo, boolean b) {
		try {
			// Only the List type is checked at runtime, not the elements, so a wrong element type
			// fails later at the caller.
			return (List<JSONObject>) PluginBridge.getInstance(mContext)
					.invoke("cloudScan",
							new Class[] { List.class, boolean.class }, pkgInfo,
							b);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
		return new ArrayList<JSONObject>();
	}

	public void startQuickLocalScan(Callback callback) {
		try {
			PluginBridge.getInstance(mContext).invoke("startQuickLocalScan",
					new Class[] { Callback.class }, callback);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
	}

	public void startFolderLocalScan(List<String> folders,
			Callback callback) {
		try {
			PluginBridge.getInstance(mContext).invoke("startFolderLocalScan",
					new Class[] { List.class, Callback.class }, folders, callback);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
	}

	public void cancelScan() {
		try {
			PluginBridge.getInstance(mContext).invoke("cancelScan");
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
	}

}
