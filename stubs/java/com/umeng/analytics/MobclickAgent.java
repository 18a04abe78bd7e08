// Stand-in for the Umeng analytics SDK: the analytics service is not rebuilt, so the page
// session calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
		// No analytics service: nothing to record.
	}

	public static void onPause(Context context) {
		// No analytics service: nothing to record.
	}
}
