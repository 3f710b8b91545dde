/*
 * Reads the active network from ConnectivityManager; is4G is true for any connected mobile
 * network, whatever its generation.
 */
package com.camera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no service or no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True when the active network is mobile data.
	 */
	public static boolean is4G(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
