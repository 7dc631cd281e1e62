/*
 * Decides whether an incoming Intent is accepted. It passes when its data URI path exactly equals
 * one of a fixed set of "/key=" paths, or when its action is android.intent.action.MAIN.
 */
package com.baidu.key;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashSet;

public final class Manufacturer {
	public static final String ROOTV = "050b5f43f18351f1471c1a05970d1ae3";

    /**
     * The allowed paths.
     */
    private static HashSet<String> allowedPaths;

    static {
        // Filled once at class load with two paths. Matching is exact and case-sensitive, so
        // "/key=X/" does not match "/key=X".
        allowedPaths = new HashSet<String>();
        allowedPaths.add("/key=1a1e02c02ee737b95e448a94c84c23ed");
        allowedPaths.add("/key=" + ROOTV);
    }

    private Manufacturer() {
    }

    private static boolean isMainAction(Intent intent) {
    	String action = intent.getAction();
        return action != null && action.compareTo("android.intent.action.MAIN") == 0;
    }

    public static boolean isCooperatived(Intent intent) {
        // An Intent with no data, or with a null or empty path, is never cooperative. The intent
        // itself must be non-null.
        if (intent.getData() == null) {
            return false;
        }

        String path = intent.getData().getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        for (String allowedPath : allowedPaths) {
            if (path.compareTo(allowedPath) == 0) {
                return true;
            }
        }

        return false;
    }

	/**
	 * 合作方路径或MAIN入口的Intent视为合法
	 */
	public static boolean isLegalIntent(Intent intent) {
		return isCooperatived(intent) || isMainAction(intent);
	}
}
