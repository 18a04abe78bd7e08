/*
 * Pages a fixed array of drawable resources through a ViewPager, with one ImageView per page. Each
 * view is built on its first request and kept in the views map by index. Because destroyItem
 * leaves views in place, instantiateItem must detach a cached view from any earlier parent before
 * adding it again. setData only changes the page count and empties the cache.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.HashMap;

public class StartImageAdapter extends PagerAdapter {
	Context mContext;
	int[] mData;
	int mCount;
	String[] url;
	HashMap<Integer, View> views = new HashMap<Integer, View>();

	public StartImageAdapter(Context context, int[] data) {
		mCount = data.length;
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int index) {
		View itemView = null;
		if (views.containsKey(index)) {
			// A cached page is reused unchanged. A new page gets the drawable at mData[index] as
			// its background and is sized to fill the pager.
			itemView = views.get(index);
		} else {
			itemView = new ImageView(mContext);
			itemView.setBackgroundDrawable(mContext.getResources().getDrawable(mData[index]));
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			views.put(index, itemView);
		}
		// ViewGroup.addView throws when the child still has a parent, so the view is removed from
		// its old parent first.
		ViewParent parent = itemView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(itemView);
		}
		((ViewPager) container).addView(itemView, 0);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int index, Object object) {
		// Pages are cached in views and detached on reuse, so nothing is removed here
	}

	/**
	 * Resets the count from the URL array, capped at mData's length because pages are still built
	 * from mData.
	 */
	public void setData(String[] url) {
		mCount = Math.min(url.length, mData.length);
		views.clear();
		this.url = url;
	}
}
