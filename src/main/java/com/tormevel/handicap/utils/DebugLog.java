/*
 * Static wrappers over android.util.Log at debug, info, error, warn and verbose levels.
 * String.valueOf turns a null message into the text "null" before it reaches Log.
 */
package com.tormevel.handicap.utils;

import android.util.Log;

/**
 * Logging through android.util.Log; the one-argument forms use the tag "handicap".
 */
public class DebugLog {
	private static final String TAG = "handicap";

	public static void logd(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logi(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logi(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void loge(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logw(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void logv(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
