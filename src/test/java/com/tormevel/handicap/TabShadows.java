/*
 * Makes tab content real under Robolectric. The TabHost runs its own code and asks
 * LocalActivityManager for each tab. The TabChildren shadow answers by building that tab's
 * activity once, parented to the TabActivity, and handing back its window for the tab to show.
 * Later switches reuse the cached activity and only move the current id.
 */
package com.tormevel.handicap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets MainActivity (a TabActivity) show its tabs under Robolectric, as Android does: named in
 * robolectric.properties, so every test and the start command have them.
 */
public class TabShadows {
	/** Robolectric's own TabHost shadow never shows a tab's activity; these two let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's activity, built by Robolectric as a child of the TabActivity (its window goes in the tab). */
	@Implements(LocalActivityManager.class)
	public static class TabChildren {
		@RealObject
		LocalActivityManager real;
		/**
		 * Keyed by tab id and never cleared, so a tab's activity keeps its state across switches.
		 */
		private final Map<String, Activity> children = new HashMap<String, Activity>();
		private String current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			if (!children.containsKey(id)) {
				// The intent must name an explicit component, since the class is loaded by that
				// name.
				ActivityController<Activity> c = Robolectric.buildActivity(
						(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				// The parent, read from the real manager's mParent field, is set before create
				// runs, so the child already sees the TabActivity as its parent while it starts.
				shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				children.put(id, c.create().start().postCreate(null).resume().get());
			}
			current = id;
			return children.get(id).getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return children.get(current);
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}
	}
}
