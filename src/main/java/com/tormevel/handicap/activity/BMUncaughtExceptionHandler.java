/*
 * Handles uncaught exceptions for the process: on the first one, it decides whether to carry on or
 * to show the home screen and end the process. mCrashing stops a second exception, raised while
 * the first is being handled, from running the handler again. needKill decides whether to stop.
 * Two known exceptions on a non-main thread are let through; then the flag is reset and the
 * exception goes no further.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.tormevel.handicap.app.AppApplication;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class BMUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	Thread.UncaughtExceptionHandler defaultHandler;
	private static volatile boolean mCrashing;

	public BMUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUEH) {
		defaultHandler = defaultUEH;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (mCrashing)
			return;
		mCrashing = true;
		boolean shouldStopProcess = true;
		try {

			String reason = ex.toString();

			shouldStopProcess = needKill(thread, ex);

			ex.printStackTrace();
			if (reason.contains("java.lang.NoClassDefFoundError")) {

			} else if (reason.contains("java.lang.ClassNotFoundException")) {

			}
		} catch (Throwable e) {
		} finally {
			// Reached even if the checks above throw. In that case shouldStopProcess is still
			// true, so the process ends.
			if (!shouldStopProcess) {
				mCrashing = false;
				return;
			}
			goHomeWhenCrash();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
		return;
	}

	/**
	 * Any exception on the main thread, or when the main thread can't be determined, means stop.
	 * On another thread, stop unless the innermost cause is a finalize() timeout or that
	 * NoSuchMethodError.
	 */
	private static boolean needKill(Thread thread, Throwable ex) {

		boolean shouldKill = true;

		boolean bUIThread = true;
		try {
			if (thread != Looper.getMainLooper().getThread())
				bUIThread = false;
		} catch (Throwable e) {

			bUIThread = true;
		}

		if (bUIThread) {
			return true;
		}

		try {

			ex = getRootCause(ex);
			String crashMsg = ex.getLocalizedMessage();

			if (ex instanceof TimeoutException && crashMsg != null
					&& crashMsg.contains(".finalize() timed out after")) {
				shouldKill = false;
			}

			if (ex instanceof NoSuchMethodError
					&& crashMsg != null
					&& crashMsg.contains("android.app.ANRAppManager.dumpMessageHistory")) {
				shouldKill = false;
			}
		} catch (Throwable e) {
		}

		return shouldKill;
	}

	/**
	 * Follows getCause until reaching a throwable with no cause; null input gives null.
	 */
	private static Throwable getRootCause(Throwable t) {
		while (t != null) {
			if (t.getCause() == null) {
				break;
			}
			t = t.getCause();
		}
		return t;
	}

	/**
	 * Opens the launcher screen: the default one among activities that handle a home intent, or
	 * the first if none is default. FLAG_ACTIVITY_NEW_TASK is needed because it starts from the
	 * application context, not from an activity.
	 */
	private void goHomeWhenCrash() {
		boolean isSetPackage = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		final PackageManager pckMgr = AppApplication.getInstance()
				.getPackageManager();
		List<ResolveInfo> resolves = pckMgr.queryIntentActivities(intent, 0);
		if (resolves != null) {
			for (ResolveInfo res : resolves) {
				try {
					if (res.isDefault == true) {
						isSetPackage = true;
						intent.setClassName(res.activityInfo.packageName,
								res.activityInfo.name);
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		if (isSetPackage == false && resolves != null && resolves.size() > 0) {
			intent.setClassName(resolves.get(0).activityInfo.packageName,
					resolves.get(0).activityInfo.name);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppApplication.getInstance().startActivity(intent);
	}
}
