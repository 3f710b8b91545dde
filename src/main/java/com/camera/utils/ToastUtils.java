/*
 * Keeps the last toast in a static field so showToast can cancel it before showing the next.
 */
package com.camera.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Toast toast;

	/**
	 * One toast at a time: a new text replaces the one still showing.
	 */
	public static void showToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		// The application context, so the static toast holds no activity.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
