/*
 * Holds the process's single Application object in a static field for code without a Context, and
 * installs the app's crash handler at start. getInstance returns null until onCreate has run.
 */
package com.tormevel.handicap.app;

import android.app.Application;

import com.tormevel.handicap.activity.BMUncaughtExceptionHandler;

/**
 * The application object. getInstance() gives the application context to code that has no
 * Context of its own; it is set in onCreate.
 */
public class AppApplication extends Application {
	private static AppApplication instance;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The crash handler keeps the previous default handler, to which it can hand a crash on.
		Thread.setDefaultUncaughtExceptionHandler(new BMUncaughtExceptionHandler(
				Thread.getDefaultUncaughtExceptionHandler()));
	}
}
