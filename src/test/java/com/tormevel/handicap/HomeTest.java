/*
 * Checks through Robolectric that MainActivity's home tab lists the backend's news and adverts and
 * opens pages from them. Both tests build MainActivity and reach the home screen through its
 * LocalActivityManager under id "0". They then wait with until for the asynchronously loaded data
 * and act on the views. The first test taps the first news row and follows the started intent to
 * its page. The second test trims the adverts table before setup and steps the banner pager,
 * tapping the centred page each time.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormevel.handicap.activity.MainActivity;
import com.tormevel.handicap.activity.WebViewActivity;
import com.tormevel.handicap.adapter.ImageAdapter;
import com.tormevel.handicap.bean.News;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home (MainActivity's tab 0) shows the stand-in's adverts and news; a news tap opens its page. */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsAdvertsAndNews() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen is a child activity, so its views are looked up on it and not on main.
		Activity home = main.getLocalActivityManager().getActivity("0");
		final ListView list = (ListView) home.findViewById(R.id.lv_news);
		final List<String> titles = new ArrayList<String>();
		for (JSONObject n : backend.store.table("news")) {
			titles.add(n.getString("title"));
		}
		// Polls until the adapter holds every title in table order and the first one is rendered;
		// titles.get(0) throws if the news table is empty.
		until(() -> titles.equals(shown(list)) && texts(main).contains(titles.get(0)));

		// The banner is a ViewPager nested in the list's header area, so it is found by walking
		// the view tree.
		ViewPager banner = find(list, ViewPager.class);
		assertEquals(backend.store.table("adverts").size(), ((ImageAdapter) banner.getAdapter()).getDataCount());

		// Adapter positions count header rows first, so getHeaderViewsCount() is the first news
		// row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// getNextStartedActivity consumes the intent it returns, so a later call sees only
		// activities started after it.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(backend.store.table("news").get(0).getString("url"), started.getStringExtra("url"));
		assertTrue(page(started.getStringExtra("url")).startsWith(titles.get(0) + "\n" + backend.store.table("news").get(0).getString("time")));
	}

	@Test
	public void bannerWithTwoAdvertsShowsBothNeighboursAndOpensEachAdvert() throws Exception {
		// the server sends two adverts
		List<JSONObject> adverts = backend.store.table("adverts");
		// The adverts are trimmed before buildActivity because setup loads them; trimming later
		// would not reach the banner.
		while (adverts.size() > 2) {
			adverts.remove(adverts.size() - 1);
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = main.getLocalActivityManager().getActivity("0");
		final ListView list = (ListView) home.findViewById(R.id.lv_news);
		until(() -> find(list, ViewPager.class) != null && find(list, ViewPager.class).getAdapter() != null);
		ViewPager banner = find(list, ViewPager.class);
		screen(main);
		// Six steps over two adverts cover each advert three times; the tapped advert alternates,
		// so i = 3 expects adverts.get(1).
		for (int i = 0; i < 6; i++) {
			banner.setCurrentItem(i, false);
			screen(main);
			// the shown page and its neighbours by their place on the pager: -1, 0, 1
			Map<Integer, View> laid = new HashMap<Integer, View>();
			for (int c = 0; c < banner.getChildCount(); c++) {
				View child = banner.getChildAt(c);
				// An offset of a whole page width gives the slot: with a 360-pixel pager scrolled
				// to 720, a child at left 1080 is slot 1. Children between page boundaries or more
				// than one page away are skipped.
				int offset = child.getLeft() - banner.getScrollX();
				if (Math.abs(offset) <= banner.getWidth() && offset % banner.getWidth() == 0) {
					laid.put(offset / banner.getWidth(), child);
				}
			}
			// On the first page the pager may lay out no left neighbour, so three children are
			// required only from i = 1 on.
			if (i > 0) {
				// both neighbours show the other advert, each in a view of its own
				assertEquals(3, laid.size());
			}
			laid.get(0).findViewById(R.id.view).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(adverts.get(i % 2).getString("link_url"), started.getStringExtra("url"));
		}
	}

	private static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer items are not News, so only the data rows' titles are collected.
			if (list.getItemAtPosition(i) instanceof News) {
				out.add(((News) list.getItemAtPosition(i)).title);
			}
		}
		return out;
	}

	/**
	 * Depth-first, pre-order search: returns the view itself if it matches, else the first match
	 * among its descendants, else null.
	 */
	private static <T> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
