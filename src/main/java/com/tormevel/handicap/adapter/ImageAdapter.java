/*
 * Backs a ViewPager of banner pages built either from drawable resource ids or from Advertisement
 * entries with an image URL and title. With more than one page the pager is told it has
 * Integer.MAX_VALUE pages, and each index is folded onto a real page with index % mCount, so the
 * banner can be swiped without end. Built page views are cached by cacheKey and reused on later
 * visits. destroyItem leaves pages attached, so instantiateItem detaches a reused view from its
 * old parent before adding it. releaseBitMap recycles the cached images and empties the cache.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppCache;
import com.tormevel.handicap.bean.Advertisement;
import com.tormevel.handicap.listener.OnPageClickLisenter;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends PagerAdapter {

	/**
	 * Number of real pages; it stays 0 with the context-only constructor until setData is called,
	 * and getCount then reports 0.
	 */
	int mCount;

	int[] mData;
	List<Advertisement> data;
	Context mContext;

	/**
	 * Applied to each advertisement image when its page is built; changing it later leaves pages
	 * already in the cache as they were.
	 */
	boolean isReleaseable = true;

	HashMap<Integer, ViewGroup> views = new HashMap<Integer, ViewGroup>();

	private OnPageClickLisenter onPageClickLisenter;

	private boolean isToCrop = true;

	public ImageAdapter(Context context, int[] resId) {
		mCount = resId.length;
		mData = resId;
		mContext = context;
	}

	public ImageAdapter(Context context, List<Advertisement> resId) {
		mCount = resId.size();
		data = resId;
		mContext = context;
	}

	public ImageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public int getCount() {
		// A single page gets no wrap-around: the count stays 1 (or 0), so there is nothing to
		// swipe to.
		if (mCount > 1) {
			return Integer.MAX_VALUE;
		} else {
			return mCount;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int index) {
		// For example, with 3 pages index 7 maps to page 1.
		final int position = index % mCount;
		final ViewGroup rl;
		// Pages are built once per real position and reused for every index that maps to it; with
		// two pages each gets two views (see cacheKey).
		if (views.containsKey(cacheKey(index))) {
			rl = views.get(cacheKey(index));
		} else {
			// Advertisements are used whenever the list is non-empty; otherwise mData must hold
			// resource ids, as the int[] constructor sets it.
			if (data != null && data.size() >= 1) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				rl = (ViewGroup) inflater.inflate(R.layout.test_item, null);

				RemoteImageView imageView = (RemoteImageView) rl
						.findViewById(R.id.view);
				views.put(cacheKey(index), rl);

				imageView.setDefaultImage(R.drawable.main_page_header_bg1);
				imageView.setReleaseable(isReleaseable);
				imageView.setCompress(false);
				imageView.setFullScreen(true);

				imageView.setToCrop(isToCrop);

				imageView.setImageUrl(data.get(position).photoUrl);

				// add setOnclickListener
				imageView.setClickable(true);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the real page position, as a page may first be built past the
						// first lap.
						if (onPageClickLisenter != null
								&& position < data.size())
							onPageClickLisenter.OnPageClick(position,
									data.get(position).photoUrl);
					}

				});
				// 文字

				TextView tv_textView = (TextView) rl.findViewById(R.id.tv_title);
				if (!TextUtils.isEmpty(data.get(position).title))
					tv_textView.setText(data.get(position).title);

			} else {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				rl = (ViewGroup) inflater.inflate(R.layout.test_item, null);

				RemoteImageView imageView = (RemoteImageView) rl
						.findViewById(R.id.view);
				imageView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(mData[position]));

				views.put(cacheKey(index), rl);

			}

		}

		// A reused view can still be attached to the pager from an earlier index, and a view can
		// have only one parent, so it is removed there, after the shared bitmap cache is released,
		// before being added here.
		ViewGroup parent = (ViewGroup) rl.getParent();

		if (parent != null) {
			AppCache.getInstance().releaseBitMap();
			parent.removeView(rl);
		}

		container.addView(rl);
		return rl;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	public void setData(List<Advertisement> data) {
		// Clears the cache so pages are rebuilt from the new list; the pager sees the new count
		// only once notifyDataSetChanged is called.
		mCount = data.size();
		views.clear();
		this.data = data;
	}

	/**
	 * 获得数据个数
	 * */
	public int getDataCount() {
		return mCount;
	}

	/**
	 * 
	 * 设置点击图片监听
	 * **/
	public void setOnPageClickLisenter(OnPageClickLisenter onPageClickLisenter) {
		this.onPageClickLisenter = onPageClickLisenter;
	}

	/**
	 * 设置图片是否可释放
	 * */
	public void setResleaseAble(boolean isReleaseable) {
		this.isReleaseable = isReleaseable;
	}

	public void releaseBitMap() {
		if (views == null)
			return;

		// Casts each page's first child to RemoteImageView, so the page layout must have the image
		// as its first child.
		for (Integer index : views.keySet()) {
			ViewGroup pageView = views.get(index);
			RemoteImageView rImageView = (RemoteImageView) pageView
					.getChildAt(0);
			rImageView.recycle();
			pageView.removeAllViews();
		}
		views.clear();
	}

	/**
	 * 
	 * 图片是否需要裁剪
	 * **/
	public void setToCrop(boolean isToCrop) {
		this.isToCrop = isToCrop;
	}

	/**
	 * Examples: with 2 pages, indexes 1 and 3 both show page 1 but get keys 1 and 3; with 3 pages,
	 * index 7 gets key 1.
	 */
	private int cacheKey(int index) {
		// With two pages the pages on either side of the current one show the same page, so
		// each page gets two views.
		return mCount == 2 ? index % 4 : index % mCount;
	}

}
