/*
 * Wraps the preferences file config in static getters and setters; this file is separate from the
 * user data that AppContent keeps.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store for flags such as read articles and the remembered login fields.
 */
public class SharedPreferencesUtils {
	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		// commit writes at once and blocks until done, so a value read right after is the new one.
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}
}
