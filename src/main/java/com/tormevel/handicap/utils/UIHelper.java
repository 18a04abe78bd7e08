/*
 * Navigation helpers for code without an Activity at hand, plus double-back exit and routing after
 * login. The starts look up the top activity from AppManager on each call, so they follow whatever
 * screen is in front; only the two startActivityForResult overloads take the caller explicitly.
 * lastBackTime is the one piece of shared state, read and reset only by Exit.
 */
package com.tormevel.handicap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tormevel.handicap.activity.LoginActivity;
import com.tormevel.handicap.activity.MainActivity;
import com.tormevel.handicap.app.AppApplication;
import com.tormevel.handicap.app.AppManager;

import java.util.Map;

/**
 * Opens screens from code that has no Context (adapters, controllers): the activity on top of
 * AppManager's stack starts them, or the application with FLAG_ACTIVITY_NEW_TASK when no
 * activity is open.
 */
public class UIHelper {
	/**
	 * Milliseconds within which a second Back press exits.
	 */
	private static final long EXIT_INTERVAL = 2000;
	/**
	 * Time of the last Back press that showed the hint; 0 means none is pending.
	 */
	private static long lastBackTime = 0;

	public static void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public static void startActivity(Class<?> cls, Bundle bundle) {
		Activity top = AppManager.getAppManager().currentActivity();
		Intent intent = newIntent(top, cls, bundle);
		// Without an activity the application context starts the screen, and Android requires a
		// new task for that.
		if (top == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppApplication.getInstance().startActivity(intent);
		} else {
			top.startActivity(intent);
		}
	}

	/**
	 * code is a request code (0, 1, ...): the top activity starts the screen for a result and
	 * gets it in onActivityResult with that code. A value above 0xffff, such as
	 * Intent.FLAG_ACTIVITY_CLEAR_TOP, cannot be a request code and is added as intent flags.
	 */
	public static void startActivity(Class<?> cls, Bundle bundle, int code) {
		Activity top = AppManager.getAppManager().currentActivity();
		Intent intent = newIntent(top, cls, bundle);
		// Any bit in the upper 16 makes the value flags; request codes 0 to 65535 have none. Flags
		// start the screen without asking for a result.
		boolean isFlags = (code & 0xffff0000) != 0;
		if (isFlags) {
			intent.addFlags(code);
		}
		// With no activity open, no result can be delivered, so the screen only starts in a new
		// task, with any flags already added.
		if (top == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppApplication.getInstance().startActivity(intent);
		} else if (isFlags) {
			top.startActivity(intent);
		} else {
			top.startActivityForResult(intent, code);
		}
	}

	/**
	 * Each map entry becomes a String extra.
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls,
			Map<String, String> params, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (params != null) {
			// Values go in as String extras, so the target reads them with getStringExtra; a null
			// map adds nothing.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls,
			Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Back on a tab screen: the first press shows a hint, a second press within two seconds
	 * closes the app.
	 */
	public static void Exit(Activity activity) {
		long now = System.currentTimeMillis();
		// Example: presses at t and t + 1500 ms exit; at t and t + 2500 ms the second press shows
		// the hint again and opens a new window. Resetting to 0 makes the next press after an exit
		// start fresh.
		if (now - lastBackTime < EXIT_INTERVAL) {
			lastBackTime = 0;
			AppManager.getAppManager().AppExit();
		} else {
			lastBackTime = now;
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After a login or register: when the main screen is open, every page above it closes (the
	 * caller and the login page among them); otherwise the main screen is started and the caller
	 * and the login page are closed.
	 */
	public static void checkStartMainActivity(Activity activity) {
		AppManager manager = AppManager.getAppManager();
		if (manager.backToMain()) {
			return;
		}
		// The main screen is started before the login page and the caller are finished, so there
		// is always a screen to show.
		activity.startActivity(new Intent(activity, MainActivity.class));
		manager.finishActivityByName(LoginActivity.class.getSimpleName());
		manager.finishActivity(activity);
	}

	private static Intent newIntent(Context context, Class<?> cls, Bundle bundle) {
		// Falls back to the application context when no activity is open; the callers then add
		// FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(context == null ? AppApplication.getInstance() : context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
