/*
 * Reuses CourseActivity's screen for course reviews with mIndex 0, hiding the tabs and list.
 */
package com.tormevel.handicap.activity;

import android.view.View;

public class CourseScoreActivity extends CourseActivity{

	@Override
	protected void initUI() {
		super.initUI();
		commonTabLayout.setVisibility(View.GONE);
		mList.setVisibility(View.GONE);
		mTVTitle.setText("球场点评");
		mIndex = 0;
	}
	@Override
	protected void requestLocation() {
		// Searches at once instead of requesting a location first.
		updateSearch();
	}
}
