/*
 * Answers whether the device currently has a connected network, through the deprecated NetworkInfo
 * API of ConnectivityManager; a missing service or no active network counts as offline.
 */
package com.tormevel.handicap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	/**
	 * True when there is an active network that is connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
