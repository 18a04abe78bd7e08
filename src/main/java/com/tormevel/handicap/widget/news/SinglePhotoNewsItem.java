/*
 * Shows one news entry using news_single_item_layout, adding to the base item binding a single
 * remote image loaded from the entry's first photo URL.
 */
package com.tormevel.handicap.widget.news;

import android.content.Context;
import android.util.AttributeSet;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.News;
import com.tormevel.handicap.widget.RemoteImageView;

public class SinglePhotoNewsItem extends BaseNewsItem {

	private RemoteImageView imgview;

	public SinglePhotoNewsItem(Context context) {
		super(context);
	}

	public SinglePhotoNewsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SinglePhotoNewsItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		// The base setup runs before the image view is looked up.
		super.init();
		imgview = (RemoteImageView) findViewById(R.id.img);

	}

	@Override
	public void setItem(News news) {
		super.setItem(news);
		imgview.setFullScreen(true);
		// Only the first URL in photos is read, so any further photos are ignored; the list must
		// hold at least one entry.
		imgview.setImageUrl(news.photos.get(0));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_single_item_layout;
	}

}
