/*
 * Reuses CourseActivity's screen as the course difficulty ranking. It hides the tabs, right button
 * and feed list, shows the header and sets mIndex to 1.
 */
package com.tormevel.handicap.activity;

import android.view.View;

public class CourseListActivity extends CourseActivity{

	@Override
	protected void initUI() {
		super.initUI();
		commonTabLayout.setVisibility(View.GONE);
		mRightButton.setVisibility(View.INVISIBLE);
		mFeedList.setVisibility(View.GONE);
		mTVTitle.setText("球场难度排名");
		headerView.setVisibility(View.VISIBLE);
		mIndex = 1;
	}
}
