/*
 * Reads and writes one string under the key "cache" in the private "tvsafe_query_cache"
 * preferences; each put replaces the previous value.
 */
package com.baidu.tvsafe;

import android.content.Context;
import android.content.SharedPreferences;

public final class QueryCache {

	private QueryCache() {
	}

	public static String get(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("tvsafe_query_cache", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// Returns an empty string when nothing has been stored yet.
			return sharedPreferences.getString("cache", "");
		}
		return "";
	}

	public static void put(Context context, String cache) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("tvsafe_query_cache", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// apply() writes to disk asynchronously, but it updates the in-memory preferences at
			// once, so a later get in the same process sees the new value.
			sharedPreferences.edit().putString("cache", cache).apply();
		}
	}
}
