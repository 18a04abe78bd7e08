/*
 * Shows a set of image URLs as zoomable pages in a pager that appears endless when there is more
 * than one image. Page positions map to images by modulo. Inflated zoom_item pages are cached in
 * views under cacheKey, so each view is built once and reattached when its image comes round
 * again. Listeners can be set at any time and receive the page index and its URL. setPager must
 * run before pages are built, because each zoom view gets the pager only when it is created.
 * releaseBitMap recycles every cached image and empties the cache.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.tormevel.handicap.R;
import com.tormevel.handicap.listener.OnPageClickLisenter;
import com.tormevel.handicap.listener.OnPageLongClickLisenter;
import com.tormevel.handicap.widget.NonSwipeableViewPager;
import com.tormevel.handicap.widget.RemoteImageZoomView;

import java.util.HashMap;

public class ZoomImageAdapter extends PagerAdapter {

	Context mContext;
	int mCount;
	String[] url;
	HashMap<Integer, ViewGroup> views = new HashMap<Integer, ViewGroup>();
	private OnPageClickLisenter onPageClickLisenter;
	private OnPageLongClickLisenter onPageLongClickListener;
	private NonSwipeableViewPager awesomePager;

	public ZoomImageAdapter(Context context, String[] data) {
		mCount = data.length;
		url = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE lets the user keep swiping without reaching an end. A single
		// image, or none, keeps the real count.
		if (mCount > 1) {
			return Integer.MAX_VALUE;
		} else {
			return mCount;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == ((View) object);

	}

	public String getUrl(int index) {
		// Wraps any page position onto an image, so index 5 with 3 images gives url[2]. An empty
		// string is returned when the wrapped index lies outside the array.
		int i = index % mCount;
		return i < url.length ? url[i] : "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int index) {

		ViewGroup vg = null;

		// Pages that fall on the same image share one cached view, for example with 3 images index
		// 7 and index 1 both use entry 1; with 2 images each image has two cached views.
		int wIndex = cacheKey(index);

		if (views.containsKey(wIndex)) {

			vg = views.get(wIndex);

		} else {

			vg = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.zoom_item, null);
			final RemoteImageZoomView zoomView = (RemoteImageZoomView) vg.findViewById(R.id.view);

			views.put(wIndex, vg);

			zoomView.setCompress(false);
			zoomView.setImageUrl(url[wIndex % mCount]);
			zoomView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			zoomView.setClickable(true);
			zoomView.setPager(awesomePager);
			zoomView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onPageClickLisenter != null) {
						onPageClickLisenter.OnPageClick(index, url[index % mCount]);
					}
				}
			});

			zoomView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (onPageLongClickListener != null) {
						onPageLongClickListener.OnPageLongClick(index, url[index % mCount]);
					}
					return true;
				}
			});

			views.put(wIndex, vg);
		}

		ViewParent parent = vg.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(vg);
		}

		((ViewPager) container).addView(vg, 0);

		return vg;
	}

	@Override
	public void destroyItem(ViewGroup container, int index, Object object) {
		// Pages are cached in views and detached on reuse, so nothing is removed here
	}

	public void setData(String[] url) {
		mCount = url.length;
		views.clear();
		this.url = url;
	}

	public void setOnPageClickLisenter(OnPageClickLisenter onPageClickLisenter) {
		this.onPageClickLisenter = onPageClickLisenter;
	}

	public void setOnPageLongClickLisenter(OnPageLongClickLisenter listener) {
		this.onPageLongClickListener = listener;
	}

	public void removeOnPageLongClickLisenter() {
		this.onPageLongClickListener = null;
	}

	public void reset(int index) {
		if (views.containsKey(cacheKey(index))) {
			ViewGroup vg = views.get(cacheKey(index));
			if (vg != null) {
				// Child 1 of the zoom_item layout is cast to the RemoteImageZoomView. Nothing
				// happens for a page whose view is no longer cached.
				RemoteImageZoomView imageView = (RemoteImageZoomView) vg.getChildAt(1);
				imageView.reset();
			}

		}
	}

	public void releaseBitMap() {
		if (views == null) {
			return;
		}

		for (Integer key : views.keySet()) {
			ViewGroup v = views.get(key);
			// Each cached image is recycled and its page emptied before the map is cleared, so any
			// later page is inflated afresh.
			RemoteImageZoomView view = (RemoteImageZoomView) v.getChildAt(1);
			view.recycle();
			v.removeAllViews();
		}

		views.clear();
	}

	public void setPager(NonSwipeableViewPager awesomePager) {
		this.awesomePager = awesomePager;
	}

	private int cacheKey(int index) {
		// With two images the pages on either side of the current one show the same image, so
		// each image gets two views.
		return mCount == 2 ? index % 4 : index % mCount;
	}

}
