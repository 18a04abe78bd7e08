/*
 * Tracks the app's live activities in one static stack in creation order, so code anywhere can
 * close one page, everything above a given page, or everything. Activities enter through
 * addActivity and leave through finishActivity, or through removeClosed, which most queries run
 * first to drop entries closed some other way. The bulk operations finish only activities without
 * a parent, since tab screens inside MainActivity close with it.
 */
package com.tormevel.handicap.app;

import android.app.Activity;

import com.tormevel.handicap.activity.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open activities in the order they were created, so that pages can be closed from
 * anywhere: one page, all pages above another, or all of them. The tab screens hosted by
 * MainActivity are in the stack too (getParent() is MainActivity); they are never finished on
 * their own here, because finishing a tab screen finishes MainActivity.
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so an activity appears at most once.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * The activity on top, that is the last one added that is still open, or null.
	 */
	public Activity currentActivity() {
		removeClosed();
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * Removes the activity from the stack and finishes it. Safe to call again for an activity
	 * that is already finishing or destroyed (for example from its onDestroy).
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// Removed first so that later scans never meet it again, even when finish() is skipped
		// below.
		activityStack.remove(activity);
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/**
	 * Finishes every activity whose class has this simple name, e.g. "MainCompetionActivity".
	 */
	public void finishActivityByName(String simpleName) {
		removeClosed();
		// Iterates over a copy because finishActivity removes entries from activityStack during
		// the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().getSimpleName().equals(simpleName)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * Finishes the page now on top, the one under a page that has just finished itself. The main
	 * screen and its tabs are left open.
	 */
	public void finishTopPage() {
		Activity top = currentActivity();
		// Leaves MainActivity alone, and also any screen hosted inside another activity.
		if (top == null || top instanceof MainActivity || top.getParent() != null) {
			return;
		}
		finishActivity(top);
	}

	/**
	 * Finishes every page above the topmost open activity of this class. Nothing happens when no
	 * such activity is open. Returns whether it was found.
	 */
	public boolean backToPage(Class<?> cls) {
		removeClosed();
		int index = -1;
		// Scans from the top so the nearest instance is chosen; getClass() == cls matches the
		// exact class only, not subclasses.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).getClass() == cls) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return false;
		}
		// Goes from the top down to just above index: for stack [Main, A, B, C] and cls A it
		// finishes C, then B. Each removal is at or above i, so lower indices stay valid.
		for (int i = activityStack.size() - 1; i > index; i--) {
			Activity activity = activityStack.get(i);
			if (activity.getParent() == null) {
				finishActivity(activity);
			}
		}
		return true;
	}

	/**
	 * Finishes every page above MainActivity. Returns false, and closes nothing, when
	 * MainActivity is not open.
	 */
	public boolean backToMain() {
		return backToPage(MainActivity.class);
	}

	/**
	 * Switches the open MainActivity to the tab with this index.
	 */
	public void setTab(int index) {
		removeClosed();
		// Only the first MainActivity found from the bottom is switched.
		for (Activity activity : activityStack) {
			if (activity instanceof MainActivity) {
				((MainActivity) activity).setCurrentTab(index);
				return;
			}
		}
	}

	/**
	 * Finishes all activities, top first, which ends the app.
	 */
	public void AppExit() {
		removeClosed();
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			// Child screens are skipped because finishing their parent closes them; the
			// isFinishing check avoids finishing twice.
			if (activity.getParent() == null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at the end because finish() here does not go through finishActivity.
		activityStack.clear();
	}

	/**
	 * Drops activities that were finished or destroyed without going through finishActivity.
	 */
	private void removeClosed() {
		// Walks backward so removing index i does not shift entries still to be visited.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity.isFinishing() || activity.isDestroyed()) {
				activityStack.remove(i);
			}
		}
	}
}
