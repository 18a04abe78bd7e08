/*
 * Serves a fixed list of Fragments to a ViewPager: page n is the list's n-th Fragment, and the
 * page count is the list size. The list is held by reference, so changes to it need
 * notifyDataSetChanged.
 */
package com.tormevel.handicap.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 以Fragment列表为页面的ViewPager适配器
 */
public class BasicFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;

	public BasicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
