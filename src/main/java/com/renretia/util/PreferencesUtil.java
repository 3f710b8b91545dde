/*
 * Reads and writes typed values in the single private preferences file "camera_config". Each put
 * writes through its own editor and commits at once, so a following get in any part of the app
 * sees the new value. A missing key returns the caller's default.
 */
package com.renretia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings ("language_set", "4g_toast", "alarm_toast", "cache_cam"), kept in one
 * preferences file.
 */
public class PreferencesUtil {
	private static final String PREFS_NAME = "camera_config";

	private static SharedPreferences getPrefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes to disk before it returns, so this blocks the calling thread. Its boolean
		// result is dropped, and a failed write goes unreported.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}
}
