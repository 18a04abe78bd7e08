// Stand-in for the Baidu push SDK: there is no push service to bind to, so startWork only logs
// the call and records that push was started.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static boolean started;

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
		Log.i("PushManager", "startWork: push is not available, loginType=" + loginType);
	}

	public static boolean isStarted() {
		return started;
	}
}
