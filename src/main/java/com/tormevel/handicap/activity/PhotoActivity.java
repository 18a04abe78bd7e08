/*
 * Pages through the bitmaps in the shared static list Bimp.bmp, with the title showing the current
 * position over the total. Bimp.bmp and Bimp.photoids are kept index-aligned: deleting removes the
 * current index from both lists, then the page closes.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.utils.Bimp;

/**
 * 预览已选的图片（Bimp.bmp），从 "ID" 指定的那张开始；删除当前图片后返回。
 */
public class PhotoActivity extends BaseActivity {

	private ViewPager mPager;
	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// With nothing to show, the page closes at once. The return matters: without it, the lines
		// below would clamp the index to 0 and show the title 1/0.
		if (Bimp.bmp.isEmpty()) {
			finish();
			return;
		}
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mPager = (ViewPager) findViewById(R.id.vp_photo);
		mPager.setAdapter(new PhotoPagerAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle(position);
			}
		});
		// The "ID" extra is clamped into 0..size-1. With 3 images an ID of 5 becomes 2, and an ID
		// of -1 becomes 0.
		int id = Math.max(0, Math.min(getIntent().getIntExtra("ID", 0), Bimp.bmp.size() - 1));
		mPager.setCurrentItem(id);
		// onPageSelected does not fire when the initial item is already 0, so the title is set
		// directly here.
		updateTitle(id);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = mPager.getCurrentItem();
				// Each list is bounds-checked on its own before the removal.
				if (index < Bimp.bmp.size()) {
					Bimp.bmp.remove(index);
				}
				if (index < Bimp.photoids.size()) {
					Bimp.photoids.remove(index);
				}
				finish();
			}
		});
	}

	private void updateTitle(int position) {
		mTvTitle.setText((position + 1) + "/" + Bimp.bmp.size());
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count is read live from Bimp.bmp, so it follows the shared list.
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(Bimp.bmp.get(position));
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
