/*
 * Each call opens the same private preferences file and reads or writes one key.
 */
package com.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across runs ("regionKey", the last "date" Utils.isSameDate saw).
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "share_data";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveintData(Context context, String key, int value) {
		// commit writes synchronously, so the value is on disk when the call returns.
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void saveStringData(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getStringData(Context context, String key, String defValue) {
		// defValue is returned when the key has never been saved.
		return getPrefs(context).getString(key, defValue);
	}
}
