/*
 * Shows a news entry with three remote images on top of the base item binding, loading each image
 * from the photo URL at the same position in the entry.
 */
package com.tormevel.handicap.widget.news;

import android.content.Context;
import android.util.AttributeSet;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.News;
import com.tormevel.handicap.widget.RemoteImageView;

public class ThreePhotoNewsItem extends BaseNewsItem {

	private RemoteImageView[] imgviews;

	public ThreePhotoNewsItem(Context context) {
		super(context);
	}

	public ThreePhotoNewsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThreePhotoNewsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		// Slots 0 to 2 map to view ids img1, img2 and img3, in the same order that setItem reads
		// the photo URLs.
		imgviews = new RemoteImageView[3];
		imgviews[0] = (RemoteImageView) findViewById(R.id.img1);
		imgviews[1] = (RemoteImageView) findViewById(R.id.img2);
		imgviews[2] = (RemoteImageView) findViewById(R.id.img3);
	}

	@Override
	public void setItem(News news) {
		super.setItem(news);
		// With fewer than three photos no image is set, so a list of two leaves all three views as
		// they were; with more than three, only indices 0 to 2 are used.
		if (news.photos.size() >= 3) {
			for (int i = 0; i < 3; i++) {
				imgviews[i].setFullScreen(true);
				imgviews[i].setImageUrl(news.photos.get(i));
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_three_item_layout;
	}

}
