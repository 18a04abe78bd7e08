/*
 * Shows three guide fragments in a pager, then opens the login screen and records in shared
 * preferences that the guide was seen. The guide ends either through pageToRight on the last page
 * or when OnGuidePageChangeListener sees the pager settle twice on the last page. pageToRight is
 * called by fragments through GuideClickListener or by ViewTouchListener.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.BasicFragmentPagerAdapter;
import com.tormevel.handicap.utils.DebugLog;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.GuideFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends FragmentActivity implements GuideFragment.GuideClickListener {

	private static final String TAG = "GuideActivity";
	private ViewPager mPager;
	private BasicFragmentPagerAdapter mBasicFragmentPagerAdapter;
	private ArrayList<Fragment> mFragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		InitViewPager();
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		mFragmentList = new ArrayList<Fragment>();

		int guidePages = 3;
		for (int i = 0; i < guidePages; i++) {
			GuideFragment fragment = GuideFragment.newInstance(i);
			mFragmentList.add(fragment);
		}

		mBasicFragmentPagerAdapter = new BasicFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mPager.setAdapter(mBasicFragmentPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new OnGuidePageChangeListener());
	}

	public class OnGuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Set once the pager has rested on the last page. The next rest event on that page
		 * finishes the guide.
		 */
		private boolean mLast = false;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			DebugLog.logi(TAG, "onPageScrolled:" + position + ":" + positionOffset + ":" + positionOffsetPixels);
			// A zero offset in both forms means the pager is at rest on position. With three
			// pages, the first rest on page 2 sets mLast and a later rest there calls finishGuide.
			if (positionOffset == 0.0f && positionOffsetPixels == 0) {
				// position != 0 keeps a single-page guide from finishing on its first rest.
				if (position != 0 && position == mFragmentList.size() - 1) {
					if (mLast) {
						finishGuide();
					} else {
						mLast = true;
					}
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			DebugLog.logi(TAG, "onPageSelected:" + position);
			// Leaving the last page re-arms the two-step finish.
			if (position != mFragmentList.size() - 1) {
				mLast = false;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			DebugLog.logi(TAG, "onPageScrollStateChanged:" + state);
		}
	}

	@Override
	public void pageToRight() {
		// Moves one page forward, or finishes the guide when already on the last page.
		if (mPager.getCurrentItem() < mFragmentList.size() - 1) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		} else if (mPager.getCurrentItem() == mFragmentList.size() - 1) {
			finishGuide();
		}
	}

	/**
	 * Opens login, closes this screen and stores false under "first_use". onDestroy separately
	 * stores false under "isFirstUse".
	 */
	public void finishGuide() {
		Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
		// The transition is set right after finish so it applies to the switch to login.
		overridePendingTransition(R.anim.translate_right, R.anim.translate_left);
		SharedPrefHelper.getEditor().putBoolean("first_use", false).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPrefHelper.getEditor().putBoolean("isFirstUse", false).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Any touch-down advances one page, and returning true consumes every touch event on the view.
	 */
	class ViewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pageToRight();
			}
			return true;
		}
	}
}
