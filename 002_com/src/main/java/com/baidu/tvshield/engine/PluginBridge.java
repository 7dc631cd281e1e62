package com.baidu.tvshield.engine;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The facade's way to the x49 plug-in: it loads the plug-in class by name (the host holds no
 * compile-time link to it), takes its instance from getInstance(Context) and calls a public method
 * by name and parameter types.
 */
public class PluginBridge {

	private static final String PLUGIN_CLASS = "com.baidu.tvshield.x49.EngineImpl";

	private static PluginBridge sInstance;
	private final Context mContext;

	private PluginBridge(Context context) {
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Only the first caller's Context is kept.
	 */
	public static synchronized PluginBridge getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PluginBridge(context);
		}
		return sInstance;
	}

	/**
	 * Calls the plug-in's method that takes no argument.
	 */
	public Object invoke(String method) {
		return invoke(method, new Class[0]);
	}

	/**
	 * Calls the plug-in's method and returns its result; null for a void method, and null when
	 * the plug-in or the method is missing or the method throws (the error is reported).
	 */
	public Object invoke(String method, Class<?>[] types, Object... args) {
		try {
			Class<?> cls = Class.forName(PLUGIN_CLASS);
			Object plugin = cls.getMethod("getInstance", Context.class).invoke(null, mContext);
			Method m = cls.getMethod(method, types);
			return m.invoke(plugin, args);
		} catch (Throwable e) {
			EngineUtils.reportError(e);
		}
		return null;
	}
}
